/*
 * Turns a finished asynchronous load into a renderable and hands it to every target waiting for
 * that URI. The constructor fixes the media kind and, for images and icons, the size. On success
 * the callback builds the renderable, stores a weak reference to it in the manager's cache and
 * calls setRenderable on each PendingRenderable registered under the URI. Both the success and the
 * error path lock manager.pendingRequests, so the cache write, the delivery and the removal happen
 * as one step for any code holding that lock.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.media.MediaKind;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.data.cache.LoadCallback;

import java.lang.ref.WeakReference;
import java.util.Set;

class RenderableLoader implements LoadCallback {

	final RenderableManager manager;
	private MediaKind kind;
	private float width = 0;
	private float height = 0;

	public RenderableLoader(RenderableManager renderableManager, MediaKind kind, float width,
			float height) {
		manager = renderableManager;
		this.kind = kind;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onError(String uri) {
		// The URL is no longer pending, so a later request loads it again.
		synchronized (manager.pendingRequests) {
			manager.pendingRequests.remove(uri);
		}
	}

	@Override
	public void onResult(String uri, Object result) {
		// The result is cast to String and used as a file path; a result of any other type throws
		// ClassCastException here.
		loadRenderable(uri, (String) result);
	}

	public void loadRenderable(String uri, String path) {
		TouchHandler renderable = null;

		switch (kind) {

		case IMAGE:
		case ICON:
			// Only IMAGE and ICON use the width and height given to the constructor; GIF and MODEL
			// ignore them.
			renderable = RenderableManager.createTexture(path, manager.shaderManager, width, height);
			break;

		case GIF:
			renderable = RenderableManager.createGIFRenderable(path, manager.shaderManager);
			break;

		case MODEL:
			renderable = RenderableManager.createModelRenderable(path, manager.shaderManager);
			break;
		}

		// A null renderable, from a failed creation or a kind with no case above, skips the cache
		// and delivery block.
		if (renderable != null) {

			// cache the result and hand it to every target waiting for this uri
			synchronized (manager.pendingRequests) {
				// Only a weak reference is cached, so once nothing else holds the renderable the
				// garbage collector may clear it.
				manager.cache.put(uri, new WeakReference<TouchHandler>(renderable));
				Set<PendingRenderable> pendingTargets = manager.pendingRequests.get(uri);
				for (PendingRenderable pending : pendingTargets) {
					pending.target.setRenderable(pending.index, renderable);
				}
				// The entry is removed inside the same lock as the delivery loop, so no holder of
				// that lock sees the URI both cached and still pending.
				manager.pendingRequests.remove(uri);
			}

		}
	}
}
