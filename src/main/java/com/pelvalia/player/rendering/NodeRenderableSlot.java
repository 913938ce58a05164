/*
 * Lets a JNI scene node receive requested renderables; renderableId is not used, so each delivery
 * replaces the node's renderable.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.player.scenegraph.JNINode;

class NodeRenderableSlot implements RenderableTarget
{

    final RenderableManager manager;
    final JNINode node;

    NodeRenderableSlot(RenderableManager manager, JNINode node)
    {
        this.manager = manager;
        this.node = node;
    }

    @Override
    public void setRenderable(int renderableId, TouchHandler renderable)
    {
        node.setRenderable(renderable);
    }
}
