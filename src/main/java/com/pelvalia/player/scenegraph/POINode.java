/*
 * A scene node for one POI that combines a LegacyPOIDriver with size, rotation, brightness,
 * pickable and focusable modifiers. It starts with the manager's throbber and registers with the
 * RenderableManager when it first becomes visible. The manager then supplies the default
 * renderable (index 0) and the focused renderable (index 1) through setRenderable(int, ...). focus
 * and unfocus swap between those two. updatePoi accepts a newer copy of the same POI, carries over
 * its animations, and registers again only when fields that choose the renderable have changed.
 */
package com.pelvalia.player.scenegraph;

import android.util.Log;

import com.pelvalia.core.animation.Animation;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.FocusableModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.PickableModifier;
import com.pelvalia.core.scenegraph.modifiers.RelativeRotationModifier;
import com.pelvalia.core.scenegraph.modifiers.SizeModifier;
import com.pelvalia.data.POI;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.rendering.RenderableTarget;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;
import com.pelvalia.player.scenegraph.drivers.LegacyPOIDriver;

import java.util.List;

/**
 * A POI rendering node.
 * 
 */
public class POINode extends JNINode implements RenderableTarget
{
  private static final String TAG = POINode.class.getSimpleName();

  private POI poi;
  private LegacyPOIDriver legacyDriver;
  private SizeModifier sizeModifier;
  private RelativeRotationModifier rotationModifier;
  private PickableModifier pickableModifier;
  private FocusableModifier focusableModifier;
  private BrightnessModifier brightnessModifier;

  private RenderableManager renderableManager;
  /**
   * Shown only while focused; if it is null, focusing keeps the current renderable.
   */
  private TouchHandler focusedRenderable;
  /**
   * The last renderable passed to setRenderable(TouchHandler), restored by unfocus.
   */
  private TouchHandler defaultRenderable;
  /**
   * Set by register(); visibilityChanged checks it so first visibility registers only once, while
   * updatePoi may call register() again.
   */
  private boolean registered;

  /**
   * Whether or not the POI is "frozen" in the sense that updates are ignored.
   */
  private boolean frozen;

  public POINode(POI poi, RenderableManager renderableManager)
  {
    // poi must be set before the setRenderable call at the end, because the overriding
    // setRenderable reads poi.mediaType.
    this.poi = poi;
    this.renderableManager = renderableManager;

    legacyDriver = new LegacyPOIDriver(this);
    sizeModifier = new SizeModifier();
    rotationModifier = new RelativeRotationModifier();
    pickableModifier = new PickableModifier();
    focusableModifier = new FocusableModifier();
    brightnessModifier = new BrightnessModifier();

    if (poi.poiObject != null)
    {
      sizeModifier.setSizeValue(poi.poiObject.size);
    }
    
    if (poi.transform != null)
    {
      rotationModifier.setRelativeRotationEnabled(poi.transform.relative);
    }

    setDrivers(new Driver[] { legacyDriver });
    setModifiers(new Modifier[] { sizeModifier, rotationModifier,
        brightnessModifier, pickableModifier, focusableModifier });
    setLabel("poi:" + poi.id);
    // The throbber goes through the override, so it becomes defaultRenderable and
    // legacyDriver.onCreate is not called yet.
    setRenderable(renderableManager.getThrobberRenderable());
  }

  public POI getPoi()
  {
    return poi;
  }

  public void setBrightness(float brightness)
  {
    brightnessModifier.setBrightnessValue(brightness);
  }
  
  /**
   * Updates the POI.
   * 
   * @param poi
   *          the updated POI.
   * @param forceRegister
   *          currently ignored; re-registration with the RenderableManager is
   *          only performed if the rendering-relevant POI fields have changed.
   * @return false if the update was ignored.
   */
  public boolean updatePoi(POI poi, boolean forceRegister)
  {
    // The very same object counts as a successful update with nothing to do.
    if (this.poi == poi)
    {
      return true;
    }

    // The current POI is frozen. Don't accept updates.
    if (frozen)
    {
      return false;
    }

    // IDs must match.
    if (!this.poi.id.equals(poi.id))
    {
      Log.e(TAG, "Attempting to update POINode with mismatching POI id!");
      return false;
    }

    // Update size and rotation
    if (poi.poiObject != null)
    {
      sizeModifier.setSizeValue(poi.poiObject.size);
    }
    if (poi.transform != null)
    {
      rotationModifier.setRelativeRotationEnabled(poi.transform.relative);
    }
    
    // Carry over animations from the previous POI.
    {
      // Get the animations in state 1
      List<Animation> activeOnceAnimations = poi.animations.getAnimations(1);

      for (Animation animation : activeOnceAnimations)
      {
        // Identity animations in state 1 are prepared from the old and new POI before the new
        // POI's animations are synced with the old ones.
        if (animation.isIdentity())
        {
          animation.prepare(this.poi, poi);
        }
      }

      poi.animations.syncWith(this.poi.animations);
    }

    // Check if we need to reregister ourselves with the RenderableManager.
    boolean register = false;
    {
      if (this.poi.mediaType != poi.mediaType)
      {
        register = true;
      }
      // imageUrl counts only when it changes between null and non-null. url and mimeType below are
      // compared by value, so a url changing from "a" to "b" also forces registration.
      if ((this.poi.imageUrl == null && poi.imageUrl != null)
          || (this.poi.imageUrl != null && poi.imageUrl == null))
      {
        register = true;
      }
      if ((this.poi.poiObject == null && poi.poiObject != null)
          || (this.poi.poiObject != null && poi.poiObject == null))
      {
        register = true;
      }
      if (this.poi.poiObject != null && poi.poiObject != null)
      {
        if ((this.poi.poiObject.url == null && poi.poiObject.url != null)
            || (this.poi.poiObject.url != null && !this.poi.poiObject.url
                .equals(poi.poiObject.url)))
        {
          register = true;
        }
        if ((this.poi.poiObject.mimeType == null
            && poi.poiObject.mimeType != null)
            || (this.poi.poiObject.mimeType != null && !this.poi.poiObject.mimeType
                .equals(poi.poiObject.mimeType)))
        {
          register = true;
        }
      }
    }
    
    // Re-register with the RenderableManager if nescessary
    this.poi = poi;
    // register() hands this node to the manager, so this.poi already holds the new POI at this
    // point.
    if (register)
    {
      register();
    }

    // Update the new POI.
    this.poi = poi;
    // The driver hears of every accepted update, whether or not registration ran.
    legacyDriver.onUpdate();
    return true;
  }

  public void register()
  {
    renderableManager.applyPoiRenderable(this);
    registered = true;
  }

  public void click()
  {
    legacyDriver.onClick();
  }

  public void focus()
  {
    legacyDriver.onFocus();
    // super.setRenderable bypasses this class's override, so defaultRenderable stays as it was and
    // focusing does not call onCreate.
    if (focusedRenderable != null)
    {
      super.setRenderable(focusedRenderable);
    }
  }

  @Override
  public void destroy()
  {
    legacyDriver.destroy();
    // Drops both references before JNINode.destroy, which destroys only the renderable currently
    // set on the node, and only if it is managed.
    defaultRenderable = null;
    focusedRenderable = null;
    super.destroy();
  }

  public void unfocus()
  {
    legacyDriver.onUnFocus();
    super.setRenderable(defaultRenderable);
  }
  
  @Override
  public void resetRenderables()
  {
    if(focusedRenderable != null)
    {
      focusedRenderable.reset();
    }
    if(defaultRenderable != null)
    {
      defaultRenderable.reset();
    }
  }

  @Override
  public void setRenderable(int index, TouchHandler renderable)
  {
    // Index 0 sets and shows the default renderable; index 1 only stores the focused one; other
    // indices are ignored.
    switch (index)
    {
      case 0:
        setRenderable(renderable);
        break;
      case 1:
        setFocusedRenderable(renderable);
        break;
    }
  }

  public void setFocusedRenderable(TouchHandler renderable)
  {
    this.focusedRenderable = renderable;
  }

  @Override
  public void setRenderable(TouchHandler renderable)
  {
    super.setRenderable(renderable);

    defaultRenderable = renderable;

    // Display mode 1 uses a fixed size.
    if (poi.mediaType == 1)
    {
      sizeModifier.setSizeValue(36);
    }

    // Display mode 3 disables the size modifier.
    if (poi.mediaType == 3)
    {
      sizeModifier.setSizeEnabled(false);
    }

    // Non-pending renderable? Create POI.
    if (!(renderable instanceof ThrobberRenderable))
    {
      // Only a real renderable, not the throbber, triggers onCreate.
      legacyDriver.onCreate();
    }
  }

  @Override
  public void visibilityChanged(boolean enabled)
  {
    // Registration waits until the node first becomes visible.
    if (enabled && !registered)
    {
      register();
    }
  }
}
