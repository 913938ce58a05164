/*
 * Opens an ActionListDialog with all the POI's actions and the menu's action handler. Both are
 * read from the menu at click time, and without a fragment manager the tap does nothing.
 */
package com.pelvalia.player.geo.ui.biw;

import android.view.View;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.ui2.ActionListDialog;

class MoreClickListener implements View.OnClickListener {

	final BriefInfoViewActionsMenu menu;
	final Layer20 layer;
	final POI poi;
	
	MoreClickListener(BriefInfoViewActionsMenu menu, Layer20 layer, POI poi) {
		this.menu = menu;
		this.layer = layer;
		this.poi = poi;
	}
	
	@Override
	public void onClick(View v) {
		if (menu.fragmentManager != null) {
			new ActionListDialog(layer, poi, poi.actions, menu.actionHandler)
				.showDialog(menu.fragmentManager);
		}
	}
}
