/*
 * Maps one Creative element, which may hold a Linear, NonLinearAds, a companion list and
 * extensions, all optional. showAd reads only linear and uses the first creative whose linear has
 * media files.
 */
package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Creative {
  /**
   * The XML attribute is spelled AdID.
   */
  @Attribute(name = "AdID", required=false)
  public String adId;
  @Attribute(required=false)
  public String id;
  @Attribute(required=false)
  public String sequence;
  @Attribute(required=false)
  public String apiFramework;
  @Element(name="Linear", required=false)
  public Linear linear;
  @Element(name="NonLinearAds", required=false)
  public NonLinearAds nonLinearAds;
  @ElementList(name="CompanionAds", required=false)
  public List<Companion> companionAds;
  @Element(name="CreativeExtensions",required=false)
  public Extensions creativeExtensions;
}
