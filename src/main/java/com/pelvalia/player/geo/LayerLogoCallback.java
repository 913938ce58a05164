/*
 * Receives the result of loading the layer icon and shows it in the header logo view; a failed
 * load clears the image instead.
 */
package com.pelvalia.player.geo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvalia.data.cache.LoadCallback;

class LayerLogoCallback implements LoadCallback {
	final FilterSettingsActivity activity;
	final ImageView logoView;
	
	LayerLogoCallback(FilterSettingsActivity activity, ImageView layerIcon) {
		this.activity = activity;
		this.logoView = layerIcon;
	}
	
	@Override
	public void onError(String url) {
		logoView.setImageBitmap(null);
	}

	public void onBitmapLoaded(String url, Bitmap result) {
		logoView.setImageBitmap(result);		
	}

	@Override
	public void onResult(String url, Object result) {
		// The loaded object is cast to Bitmap, so any other type throws ClassCastException.
		onBitmapLoaded(url, (Bitmap)result);
	}
	
}
