/*
 * Shows a radar at a fixed offset and keeps it in step with the device. A ConstantDriver
 * translates the node by (x, y), and the constructor sizes the RadarRenderable and attaches it.
 * The node passes location updates to the radar through LocationCallback and rotation matrices
 * through MatrixListener. destroy unregisters the rotation listener that the constructor
 * registered.
 */
package com.pelvalia.player.scenegraph;

import android.content.Context;
import android.location.Location;
import android.opengl.Matrix;

import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.player.rendering.renderable.RadarRenderable;
import com.pelvalia.util.MatrixListener;
import com.pelvalia.util.OrientationSensor;
import com.pelvalia.util.location.LocationCallback;

/**
 * A scene graph node which displays a radar with POIs.
 * 
 * 
 * 
 */
public class RadarNode extends JNINode implements LocationCallback,
    MatrixListener
{
  @SuppressWarnings("unused")
  private static final String TAG = RadarNode.class.getSimpleName();

  private OrientationSensor orientationSensor;
  private RadarRenderable radarRenderable;

  private ConstantDriver translationDriver;

  public RadarNode(Context context, OrientationSensor orientationSensor,
      GenericShaderManager shaderManager, float x, float y, float sizeX,
      float sizeY, float pointSize)
  {
    translationDriver = new ConstantDriver();
    float[] transformMatrix = new float[16];
    Matrix.setIdentityM(transformMatrix, 0);
    // z stays 0, so only x and y move the radar.
    Matrix.translateM(transformMatrix, 0, x, y, 0);
    translationDriver.setTransformMatrix(transformMatrix);

    setDrivers(new Driver[] { translationDriver });

    setLabel("radar");

    radarRenderable = new RadarRenderable(context, shaderManager);
    radarRenderable.setSize(sizeX, sizeY);
    radarRenderable.setPointSize(pointSize);
    setRenderable(radarRenderable);
    // Add ourselves as a rotation matrix listener
    this.orientationSensor = orientationSensor;
    // Registering here means orientationSensor must not be null; destroy removes the listener
    // again.
    orientationSensor.addRotationListener(this);
  }

  public RadarRenderable getRadar()
  {
    return radarRenderable;
  }

  @Override
  public void onLocationUpdated(Location location)
  {
    // Null locations are skipped, so the radar keeps the last position it was given.
    if (location != null)
    {
      radarRenderable.setDeviceLocation(location);
    }
  }

  @Override
  public void onMatrixChanged(float[] matrix)
  {
    radarRenderable.setDeviceRotationMatrix(matrix);
  }

  @Override
  public void destroy()
  {
    // The listener is removed before the native node and renderable are torn down, so rotation
    // updates stop reaching a node being destroyed.
    orientationSensor.removeRotationListener(this);
    super.destroy();
  }
}
