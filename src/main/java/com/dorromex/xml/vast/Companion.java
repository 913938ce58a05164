/*
 * Maps one companion ad from a CompanionAds list: its size and placement attributes, click and alt
 * text, tracking events, and one of three resource forms. All children are optional.
 */
package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Companion {
  @Attribute(required=false)
  public String id;
  /**
   * Width and height are the only attributes that the mapping marks as required.
   */
  @Attribute
  public int width;
  @Attribute
  public int height;
  @Attribute(required=false)
  public int assetWidth;
  @Attribute(required=false)
  public int assetHeight;
  @Attribute(required=false)
  public int expandedWidth;
  @Attribute(required=false)
  public int expandedHeight;
  @Attribute(required=false)
  public String apiFramework;
  @Attribute(required=false)
  public String adSlotID;
  @Element(required=false)
  public String AltText;
  @Element(required=false)
  public String CompanionClickThrough;
  @Element(required=false)
  public String AdParameters;
  /**
   * Tracking entries sit inside a TrackingEvents wrapper element, as in Linear.
   */
  @ElementList(name="TrackingEvents", required=false)
  public List<Tracking> trackingEvents;
  @Element(name="CompanionClickTracking",required=false)
  public ClickTracking companionClickTracking;
  // TODO: Revisit these two
  @Element(required=false)
  public String HTMLResource; // TODO: this should be a 'child'/type of the StaticResource below
  /**
   * The IFrameResource text is kept as a plain string, so iFrame holds the frame URL.
   */
  @Element(name="IFrameResource",required=false)
  public String iFrame; // TODO: this should be child/type of StaticResource below
  @Element(name="StaticResource", required=false)
  public StaticResource staticResource;
}
