/*
 * Runs on the UI handler. It repaints the owner's view into the owner's bitmap canvas after
 * clearing it to transparent, then sets newFrameDrawn so the next preRender uploads the bitmap.
 */
package com.pelvalia.player.rendering.renderable;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;

/**
 * Runnable that draws the current view
 * 
 */
class ViewDrawer implements Runnable {
	final ViewRenderable owner;

	ViewDrawer(ViewRenderable owner) {
		this.owner = owner;

	}

	public void run() {
		// KitKat and later draw the view directly; older versions copy its drawing cache and leave
		// the canvas untouched when that cache is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			owner.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			owner.view.draw(owner.canvas);
		} else {
			Bitmap cache = owner.view.getDrawingCache();
			if (cache != null) {
				owner.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				owner.canvas.drawBitmap(cache, 0, 0, owner.paint);
			}
		}

		// The flag is set even when nothing was drawn; owner.newFrameDrawn is volatile, so the
		// render thread sees the write.
		owner.newFrameDrawn = true;
	}

}
