/*
 * Runs on the UI handler to build the owner's view through createView, enable its drawing cache,
 * then measure and lay it out at exactly pixelWidth by pixelHeight so it matches the bitmap.
 */
package com.pelvalia.player.rendering.renderable;

import android.view.View;

class ViewInitializer implements Runnable {
	final ViewRenderable owner;

	ViewInitializer(ViewRenderable owner) {
		this.owner = owner;
	}

	public void run() {
		owner.view = owner.createView(owner.context);
		owner.view.setDrawingCacheEnabled(true);

		owner.view.measure(View.MeasureSpec.makeMeasureSpec(owner.pixelWidth, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(owner.pixelHeight, View.MeasureSpec.EXACTLY));
		owner.view.layout(0, 0, owner.pixelWidth, owner.pixelHeight);
	}
}
