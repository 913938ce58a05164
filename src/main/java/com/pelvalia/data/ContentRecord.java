/*
 * Holds a title, description and icon URL as public fields, with a log tag.
 */
package com.pelvalia.data;

import com.pelvalia.util.ClassTags;

public class ContentRecord {

  public String title;

  public String description;

  public String iconUrl;

  private static final String TAG = ClassTags.getLogTag(ContentRecord.class);

}
