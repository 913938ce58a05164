package com.pelvalia.player.scenegraph;

import android.opengl.Matrix;

import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.AnchorModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.player.scenegraph.drivers.TransformDriver;
import com.pelvalia.util.OrientationSensor;

/**
 * A node that orients its content by the device sensors. The node will have
 * the following children:
 * 
 * Drivers:
 * <ol>
 * <li>{@link TransformDriver} instance.
 * <li>A {@link ConstantDriver} instance that translates by -1.75 along the z axis.</li>
 * </ol>
 * Modifiers:
 * <ol>
 * <li>An {@link AnchorModifier} instance.</li>
 * </ol>
 */
public class OrientationNode extends JNINode
{
  private ConstantDriver constantDriver;
  private AnchorModifier anchorModifier;
  private TransformDriver orientationDriver;

  public OrientationNode(OrientationSensor sensor)
  {
    constantDriver = new ConstantDriver();
    
    float[] transformMatrix = new float[16];
    Matrix.setIdentityM(transformMatrix, 0);
    // Moves content 1.75 units along negative z, as the class comment states.
    Matrix.translateM(transformMatrix, 0, 0, 0, -1.75f);
    constantDriver.setTransformMatrix(transformMatrix);

    orientationDriver = new TransformDriver(sensor);
    anchorModifier = new AnchorModifier();
    // Both anchor options are switched on for every node this class makes.
    anchorModifier.setStickUpFlatEnabled(true);
    anchorModifier.setClampSizeOnScreenEnabled(true);

    // Drivers go in the order the class comment lists: the sensor transform first, then the
    // constant offset.
    setDrivers(new Driver[] { orientationDriver, constantDriver });
    setModifiers(new Modifier[] { anchorModifier });
    setLabel("geo-orientation");
  }

  @Override
  public void destroy()
  {
    // The sensor-driven driver is shut down before the native node is destroyed.
    orientationDriver.destroy();
    super.destroy();
  }
}
