/*
 * Adds a destroy call to a touch-handling renderable.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.TouchHandler;

public interface ManagedRenderable extends TouchHandler
{
    public void destroy();
}
