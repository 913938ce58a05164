/*
 * Set on the Cancel button when the layer replaces filters, so that button opens the layer's auth
 * link instead of closing the screen.
 */
package com.pelvalia.player.geo;

import android.view.View;

/**
* Simple OnClickListener for opening the embedded webactivity
*
*/
class OpenLinkClickListener implements View.OnClickListener {
	final FilterSettingsActivity activity;
	
	OpenLinkClickListener (FilterSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openLayerLink();
	}
}
