/*
 * Maps an InLine ad. AdSystem, AdTitle and Creatives are required by the mapping, and everything
 * else is optional.
 */
package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class InLine {
  @Element(name="AdSystem")
  public AdSystem adSystem;
  @Element
  public String AdTitle;
  @Element(required=false)
  public String Description;
  @Element(required=false)
  public String Advertiser;
  @Element(required=false)
  public String Survey;
  /**
   * showAd stores this URL under the Error key of the event bundle.
   */
  @Element(required=false)
  public String Error;
  /**
   * Impression elements sit directly under InLine, with no list wrapper.
   */
  @ElementList(entry="Impression", inline=true, required=false)
  public List<Impression> impressions;
  @Element(name="Pricing",required=false)
  public Pricing pricing;
  @ElementList(name="Creatives")
  public List<Creative> creatives;
  @Element(name="Extensions",required=false)
  public Extensions extensions;
}
