/*
 * Maps a StaticResource element: an optional creativeType and the required text data.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class StaticResource {

  @Attribute(required=false)
  public String creativeType;
  @Text
  public String data;

}
