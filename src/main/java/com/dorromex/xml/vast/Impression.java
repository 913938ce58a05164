/*
 * Maps an Impression element, whose text is the tracking URL, with an optional id.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Impression {
  @Text(required=false)
  public String value;
  @Attribute(required=false)
  public String id;
}
