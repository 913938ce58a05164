/*
 * Places a node at a GeoPOI's coordinates through a single GeoDriver, which is given both the
 * device position and the POI position.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.drivers.GeoDriver;
import com.pelvalia.data.GeoPOI;

/**
 * A node positioned by a {@link GeoPOI}.
 * 
 */
public class GeoPOINode extends JNINode
{
  private GeoPOI poi;
  private GeoDriver driver;

  public GeoPOINode(GeoPOI poi)
  {
    this.poi = poi;
    
    driver = new GeoDriver();
    setDrivers(new Driver[] { driver });
    setLabel("geo:" + poi.id);
  }

  public void update(double lat, double lon, float alt)
  {
    driver.setDeviceGeoLocation(lat, lon, alt);
    // A POI without its own altitude takes the device altitude here, but 0 in updatePoi.
    driver.setGeoLocation(poi.latitude, poi.longitude, poi.hasAlt ? poi.alt : alt);
  }
  
  public void updatePoi(GeoPOI poi)
  {
    this.poi = poi;
    driver.setGeoLocation(poi.latitude, poi.longitude, poi.hasAlt ? poi.alt : 0);
  }
}
