/*
 * Maps a Linear creative: its duration, skip offset, icons, tracking events, click URLs and media
 * files.
 */
package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Linear {
  @Element(required=false)
  public String Duration;
  /**
   * showAd reads this as HH:mm:ss, HH:mm:ss.SSS, or a number followed by a percent sign.
   */
  @Attribute(required=false)
  public String skipoffset;
  @Element(required = false)
  public String AdParameters;
  @ElementList(name = "Icons", required = false)
  public List<Icon> icons;
  @ElementList(name = "TrackingEvents", required = false)
  public List<Tracking> trackingEvents;
  @Element(name = "VideoClicks", required = false)
  public VideoClicks videoClicks;
  @ElementList(name = "MediaFiles", required = false)
  public List<MediaFile> mediaFiles;
}
