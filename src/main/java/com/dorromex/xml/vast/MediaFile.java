/*
 * Maps one MediaFile element, whose text is the video URL. showAd prefers the first file whose
 * type is video/mp4, ignoring case, and otherwise uses the first file listed.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class MediaFile {
  @Attribute
  public int width;
  @Attribute
  public int height;
  @Attribute
  public String type;
  /**
   * Surrounding whitespace in the URL is trimmed by showAd before parsing.
   */
  @Text
  public String url;
  @Attribute (required=false)
  public int bitrate;
  @Attribute (required=false)
  public String codec;
  @Attribute (required=false)
  public String delivery;
  @Attribute (required=false)
  public int minBitrate;
  @Attribute (required=false)
  public int maxBitrate;
  @Attribute (required=false)
  public String id;
  @Attribute (required=false)
  public boolean maintainAspectRatio;
  @Attribute (required=false)
  public boolean scalable;
  @Attribute (required=false)
  public String apiFramework;
}
