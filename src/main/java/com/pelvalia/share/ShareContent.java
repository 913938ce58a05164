/*
 * Share payload for ShareApi; any field left null is omitted from the multipart request.
 */
package com.pelvalia.share;

import android.location.Location;

public class ShareContent {
  public String shareId;
  public String screenshotPath;
  public String cookieSource;

  public String message;

  public Location location;
  public String locationName;
  public String title;
  public String description;
  public String icon;
  public String link;
}
