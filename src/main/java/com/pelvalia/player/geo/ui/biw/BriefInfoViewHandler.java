/*
 * Applies the brief info view's updates on the handler's thread, keyed by message. Message 0
 * reloads text, distance and image for the current POI, 1 is the one-second distance tick, and 2
 * applies the mode through updateView. Each pass reads the POI from the controller's source first
 * and hides the view when there is none.
 */
package com.pelvalia.player.geo.ui.biw;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.pelvalia.data.POI;
import com.pelvalia.util.GeoUtils;

class BriefInfoViewHandler extends Handler {

	final BriefInfoView view;
	
	BriefInfoViewHandler(BriefInfoView view) {
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message message) {
		// Dropping pending ticks keeps a single tick chain, since messages 0 and 1 both schedule
		// the next one. After a message 2, ticks resume with the next message 0.
		removeMessages(1);
		POI poi = view.controller.getPoiSource().getCurrentPoi();
		if (poi == null) {
			view.poi = null;
			view.setVisibility(View.GONE);
		} else {
			view.poi = poi;
			if (message.what == 2) {				
				view.updateView();
			} else if (message.what == 1) {
				// Redraws only when the distance moved by 3 or more: from 100, 102 is skipped and
				// 103 is shown.
				if (Math.abs(view.lastDistance - poi.scaledDistance) >= 3) {
					view.lastDistance = poi.scaledDistance;
					view.distanceView.setText(GeoUtils.formatDistance(view.lastDistance));
				}
				sendEmptyMessageDelayed(1, 1000);
			} else {
				view.applyLayerStyle(view.controller.getLayer());
				view.lastDistance = poi.scaledDistance;
				view.titleView.setText(GeoUtils.formatDistanceText(poi.title, view.lastDistance));
				view.line2View.setText(GeoUtils.formatDistanceText(poi.description, view.lastDistance));
				view.attributionView.setText(GeoUtils.formatDistanceText(poi.footnote, view.lastDistance));
				view.distanceView.setVisibility(View.VISIBLE);
				view.distanceView.setText(GeoUtils.formatDistance(view.lastDistance));
				view.imageLoader.cancel();
				view.setPoiImage(null);
				// The image is requested only in modes 2 and 0; otherwise the placeholder set
				// above stays.
				if (!TextUtils.isEmpty(poi.imageUrl)
						&& (view.mode == 2
								|| view.mode == 0)) {
					view.imageLoader.load(poi.imageUrl);
				}
				sendEmptyMessageDelayed(1, 1000);
			}
		}
	}
	
}
