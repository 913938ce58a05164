/*
 * Maps a Tracking element, whose event names the moment and whose text holds the URL.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Tracking {
  @Attribute
  public String event;
  @Text
  public String data;
}
