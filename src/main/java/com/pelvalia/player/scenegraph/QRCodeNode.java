/*
 * A reference-image node for one QR code, hidden until it is enabled. Its setDrivers and
 * setModifiers overrides append a scale driver, a brightness modifier and a pickable modifier to
 * whatever arrays they receive. setScale and setBrightness act on those appended objects.
 */
package com.pelvalia.player.scenegraph;

import android.opengl.Matrix;

import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.PickableModifier;
import com.pelvalia.player.rendering.RenderableTarget;

public class QRCodeNode extends RefImageNode implements RenderableTarget
{
  private String code;
  /**
   * scaleDriver and brightnessModifier exist only after setDrivers and setModifiers have run, so
   * setScale and setBrightness need those calls first.
   */
  private ConstantDriver scaleDriver;
  private BrightnessModifier brightnessModifier;
  private PickableModifier pickableModifier;

  public QRCodeNode(String refName, String code)
  {
    super(refName, null);
    this.code = code;
    setLabel("qrcode:" + code);

    // Not visible by default
    setEnabled(false);
  }

  public String getCode()
  {
    return code;
  }

  public void setBrightness(float brightness)
  {
    brightnessModifier.setBrightnessValue(brightness);
  }

  public void setScale(float scale)
  {
    float[] m = new float[16];
    Matrix.setIdentityM(m, 0);
    // A scale of 2 gives the diagonal 2, 2, 2, 1; each call replaces the previous matrix rather
    // than compounding it.
    Matrix.scaleM(m, 0, scale, scale, scale);
    scaleDriver.setTransformMatrix(m);
  }

  @Override
  public void setDrivers(Driver[] drivers)
  {
    // Each call creates a new driver, so setScale acts on the one from the most recent setDrivers.
    scaleDriver = new ConstantDriver();

    Driver[] newDrivers = new Driver[drivers.length + 1];
    System.arraycopy(drivers, 0, newDrivers, 0, drivers.length);
    newDrivers[drivers.length] = scaleDriver;

    super.setDrivers(newDrivers);
  }

  @Override
  public void setModifiers(Modifier[] modifiers)
  {
    brightnessModifier = new BrightnessModifier();
    pickableModifier = new PickableModifier();

    Modifier[] newModifiers = new Modifier[modifiers.length + 2];
    System.arraycopy(modifiers, 0, newModifiers, 0, modifiers.length);
    newModifiers[modifiers.length] = brightnessModifier;
    newModifiers[modifiers.length + 1] = pickableModifier;

    super.setModifiers(newModifiers);
  }

  @Override
  public void setRenderable(int index, TouchHandler renderable)
  {
    // The index is ignored; every renderable becomes the node's renderable.
    setRenderable(renderable);
  }
}
