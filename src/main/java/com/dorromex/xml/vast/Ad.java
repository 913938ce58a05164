/*
 * Maps one VAST Ad element; showAd plays an InLine child and merges tracking from a Wrapper child.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Ad {
  @Element(name="InLine",required=false)
  public InLine inLine;
  @Element(name="Wrapper",required=false)
  public Wrapper wrapper;
  @Attribute(required=false)
  public String id;
  @Attribute (required=false)
  String sequence;
}
