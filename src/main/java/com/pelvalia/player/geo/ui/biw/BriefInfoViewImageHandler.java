/*
 * Hands each bitmap loaded through ImageTarget to the brief info view's poiImageView via
 * postBitmap.
 */
package com.pelvalia.player.geo.ui.biw;

import android.graphics.Bitmap;

import com.pelvalia.data.cache.ImageTarget;

class BriefInfoViewImageHandler extends ImageTarget {

	final BriefInfoView view;
	
	BriefInfoViewImageHandler(BriefInfoView view) {
		this.view = view;
	}

	@Override
	protected void onBitmapLoaded(Bitmap bitmap) {
		postBitmap(view.poiImageView, bitmap);
	}
	
}
