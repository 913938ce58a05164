/*
 * Runs one POI action when its menu item is tapped. The menu's actionHandler is read at click
 * time, so a handler set after the items were built still applies, and a null one ignores the tap.
 */
package com.pelvalia.player.geo.ui.biw;

import android.view.View;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

class ActionClickListener implements View.OnClickListener {
	
	final BriefInfoViewActionsMenu menu;
	final Layer20 layer;
	final POI poi;
	final Action action;
	
	ActionClickListener(BriefInfoViewActionsMenu menu, Layer20 layer, POI poi, Action action) {
		this.menu = menu;
		this.layer = layer;
		this.poi = poi;
		this.action = action;
	}
	
	@Override
	public void onClick(View v) {
		if (menu.actionHandler != null) {
			menu.actionHandler.executeAction(layer, poi, action);			
		}
	}
}
