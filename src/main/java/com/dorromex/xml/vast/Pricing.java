/*
 * Maps a Pricing element: the model and currency attributes, with the price as text.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Pricing {
  @Attribute(required=false)
  public String model;
  @Attribute(required=false)
  public String currency;
  @Text(required=false)
  public String text;
}
