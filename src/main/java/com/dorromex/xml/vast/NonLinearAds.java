/*
 * Maps NonLinearAds: inline NonLinear entries plus a wrapped TrackingEvents list.
 */
package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class NonLinearAds {
  @ElementList(inline=true,entry="NonLinear", required=false)
  public List<NonLinear> nonLinearAds;
  @ElementList(name="TrackingEvents", required=false)
  public List<Tracking> trackingEvents;
}
