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

  private OrientationSensor locationProvider;
  private RadarRenderable radarRenderable;

  private ConstantDriver translationDriver;

  public RadarNode(Context context, OrientationSensor locationProvider,
      GenericShaderManager shaderManager, float x, float y, float sizeX,
      float sizeY, float pointSize)
  {
    translationDriver = new ConstantDriver();
    float[] m1 = new float[16];
    Matrix.setIdentityM(m1, 0);
    Matrix.translateM(m1, 0, x, y, 0);
    translationDriver.setTransformMatrix(m1);

    setDrivers(new Driver[] { translationDriver });

    setLabel("radar");

    radarRenderable = new RadarRenderable(context, shaderManager);
    radarRenderable.setSize(sizeX, sizeY);
    radarRenderable.setPointSize(pointSize);
    setRenderable(radarRenderable);
    // Add ourselves as a rotation matrix listener
    this.locationProvider = locationProvider;
    locationProvider.addRotationListener(this);
  }

  public RadarRenderable getRadar()
  {
    return radarRenderable;
  }

  @Override
  public void onLocationUpdated(Location location)
  {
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
    locationProvider.removeRotationListener(this);
    super.destroy();
  }
}
