package com.pelvalia.player.rendering;

/**
 * A renderable that is waiting on an asynchronous load to finish
 * 
 */
class PendingRenderable {
    /**
     * Each target is paired with the slot index passed back to setRenderable.
     */
    final RenderableTarget target;
    final int index;

    public PendingRenderable(RenderableTarget target, int index) {
        this.target = target;
        this.index = index;
    }
}
