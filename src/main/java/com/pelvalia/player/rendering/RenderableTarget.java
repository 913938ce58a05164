/*
 * Receives a finished renderable into a numbered slot chosen by the caller.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.TouchHandler;

public interface RenderableTarget {

	public abstract void setRenderable(int index, TouchHandler renderable);

}
