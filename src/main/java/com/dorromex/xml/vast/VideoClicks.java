/*
 * Maps VideoClicks; ClickTracking entries are inline, and showAd sends only the first one's URL.
 */
package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class VideoClicks {
  @Element(required=false)
  public String ClickThrough;
  @ElementList(inline=true, entry="ClickTracking",required=false)
  public List<ClickTracking> ClickTracking;
  @Element(required=false)
  public String CustomClick;
}
