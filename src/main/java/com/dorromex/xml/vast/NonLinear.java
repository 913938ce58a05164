/*
 * Maps one NonLinear element: its size and scaling attributes, an ad parameter string, a static,
 * HTML or iframe resource, and the click-through and click-tracking targets. Every field is
 * optional, and int and boolean attributes default to 0 and false when absent.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class NonLinear {
  @Attribute(required=false)
  public String id;
  @Attribute(required=false)
  public int width;
  @Attribute(required=false)
  public int height;
  @Attribute(required=false)
  public int expandedWidth;
  @Attribute(required=false)
  public int expandedHeight;
  @Attribute(required=false)
  public String apiFramework;
  /**
   * Kept as raw text with no parsing applied.
   */
  @Attribute(required=false)
  public String minSuggestedDuration;
  @Attribute(required=false)
  public boolean maintainAspectRatio;
  @Attribute(required=false)
  public boolean scalable;
  @Element(required=false)
  public String AdParameters;
  @Element(name="StaticResource",required=false)
  public StaticResource staticResource;
  @Element(required=false)
  public String HTMLResource; //TODO: this should be abstractly typed with the above resource
  @Element(name="IFrameResource",required=false)
  public String iFrame; //TODO: this should be abstractly typed with the above resource
  @Element(required=false)
  public String NonLinearClickThrough;
  /**
   * A single element, unlike the inline list in VideoClicks.
   */
  @Element(required=false)
  public ClickTracking NonLinearClickTracking;

}
