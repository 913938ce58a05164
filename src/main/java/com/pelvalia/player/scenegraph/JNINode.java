/*
 * Wraps a native scene-graph node identified by the handle ptr, which the public constructor
 * allocates and finalize frees. Each public getter and setter forwards to the matching native
 * method together with ptr. The renderable is also kept in a Java field, so getRenderable,
 * isLoadingRenderable and destroy read it without a native call. Subclasses set up their drivers,
 * modifiers and label through these methods and may override visibilityChanged.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.player.rendering.ManagedRenderable;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;

/**
 * A scene graph node backed by a native node object.
 * 
 * A node consists of a set of drivers, a set of modifiers, a label and an
 * optional renderable.
 */
public class JNINode implements Node
{
  private static final String TAG = JNINode.class.getSimpleName();

  private long ptr;
  private TouchHandler renderable;

  public JNINode()
  {
    ptr = alloc();
  }

  /**
   * Wraps an existing native handle instead of allocating a new one.
   */
  private JNINode(long ptr)
  {
    this.ptr = ptr;
  }

  private native long alloc();

  private native void delete(long ptr);

  private native void destroy(long ptr);

  private native String getLabel(long ptr);

  private native boolean isEnabled(long ptr);

  private native void removeFromParent(long ptr);

  private native void setDrivers(long ptr, Driver[] drivers);

  private native void setEnabled(long ptr, boolean enabled);

  private native void setLabel(long ptr, String label);

  private native void setModifiers(long ptr, Modifier[] modifiers);

  private native void setRenderable(long ptr, TouchHandler renderable);

  public void destroy()
  {
    // A ManagedRenderable is destroyed before the native node is torn down; other renderables are
    // left alone.
    if (renderable instanceof ManagedRenderable)
    {
      ((ManagedRenderable) renderable).destroy();
    }
    destroy(ptr);
  }

  @Override
  protected void finalize()
  {
    delete(ptr);
  }

  public String getLabel()
  {
    return getLabel(ptr);
  }

  public TouchHandler getRenderable()
  {
    return this.renderable;
  }

  public boolean isEnabled()
  {
    return isEnabled(ptr);
  }

  public boolean isLoadingRenderable()
  {
    // Both a missing renderable and a throbber count as still loading.
    return renderable == null || renderable instanceof ThrobberRenderable;
  }

  public void removeFromParent()
  {
    removeFromParent(ptr);
  }

  @Override
  public void resetRenderables()
  {
    if(renderable != null)
    {
      renderable.reset();
    }
  }

  public void setDrivers(Driver[] drivers)
  {
    setDrivers(ptr, drivers);
  }

  public void setEnabled(boolean enabled)
  {
    setEnabled(ptr, enabled);
  }

  public void setLabel(String label)
  {
    setLabel(ptr, label);
  }

  public void setModifiers(Modifier[] modifiers)
  {
    setModifiers(ptr, modifiers);
  }

  public void setRenderable(TouchHandler renderable)
  {
    this.renderable = renderable;
    setRenderable(ptr, renderable);
  }

  /**
   * Empty hook; POINode overrides it to register on first visibility.
   */
  protected void visibilityChanged(boolean visible)
  {
  }
}
