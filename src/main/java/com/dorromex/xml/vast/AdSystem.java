/*
 * Maps an AdSystem element: its text and optional version attribute.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class AdSystem {
  @Text(required = false)
  String text;
  @Attribute(required = false)
  String version;
}
