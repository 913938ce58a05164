/*
 * Builds a filter row for a layer's auth link: a description label, and a button titled with the
 * auth label that opens the link through the activity. It sits in the FilterView list only for
 * layout and never contributes a value when filters are saved.
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;

import org.json.JSONObject;

/**
* Displays a button for the supplied (auth)Url
*
*/
class LayerButtonFilter implements FilterView {

	private ViewGroup view;
	
	final FilterSettingsActivity activity;

	public LayerButtonFilter(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup container, Layer20 layer) {
		this.activity = activity;
		
		view = (ViewGroup) inflater.inflate(R.layout.layar_view_filter_button, container, false);

		TextView filterLabel = (TextView) view.findViewById(R.id.filterLabel);
		// An empty description leaves the layout's default label text in place.
		if( !"".equals(layer.getAuthDescription()) ) {
			filterLabel.setText(layer.getAuthDescription());
		}

		Button filterControl = (Button) view.findViewById(R.id.filterControl);
		filterControl.setText(layer.getAuthLabel());
		filterControl.setOnClickListener( new LayerButtonClickListener(this, activity) );
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public boolean applyValues(JSONObject filter) {
		// do nothing!
		return false;
	}
}
