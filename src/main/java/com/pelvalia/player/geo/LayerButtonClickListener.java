/*
 * Handles taps on the auth button made by LayerButtonFilter by asking the owning activity to open
 * the layer's auth URL, which does nothing when there is none.
 */
package com.pelvalia.player.geo;

import android.view.View;

class LayerButtonClickListener implements View.OnClickListener {
	
	final LayerButtonFilter filterButton;
	final FilterSettingsActivity activity;
	
	LayerButtonClickListener (LayerButtonFilter filterButton, FilterSettingsActivity activity) {
		this.filterButton = filterButton;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {		
		filterButton.activity.openLayerLink();
	}
}
