package com.pelvalia.player.scenegraph;

import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.drivers.TargetSizeDriver;

/**
 * A reference image node labelled "no-content" that appends a
 * {@link TargetSizeDriver} to its drivers.
 * 
 */
public class NoContentNode extends RefImageNode
{
  private TargetSizeDriver sizeDriver;

  public NoContentNode()
  {
    // This node has no refName.
    super(null, null);
    setLabel("no-content");
  }

  @Override
  public void setDrivers(Driver[] drivers)
  {
    // Each call makes a new TargetSizeDriver and puts it after the given drivers, so 2 drivers
    // become 3.
    sizeDriver = new TargetSizeDriver();

    Driver[] newDrivers = new Driver[drivers.length + 1];
    System.arraycopy(drivers, 0, newDrivers, 0, drivers.length);
    newDrivers[drivers.length] = sizeDriver;

    super.setDrivers(newDrivers);
  }
}
