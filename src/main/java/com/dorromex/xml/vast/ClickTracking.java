/*
 * Maps a click-tracking element, whose text is the URL, plus an optional id.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class ClickTracking {
  @Text(required=false)
  public String url;
  @Attribute(required=false)
  public String id;
}
