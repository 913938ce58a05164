/*
 * Edits a free-text filter value in a single input box whose hint is the filter label. The
 * constructor fills the box from the JSON value. applyValues copies the current text back and
 * reports whether it differs from what was stored.
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvalia.player.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
* A searchbox (String) customFilter
* 
* - Shows a simple input box, which binds the values to it
*/
class SearchBoxFilter implements FilterView {
	
	final FilterSettingsActivity activity;

	private ViewGroup container;
	private EditText input;
	
	public SearchBoxFilter(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject filter)
	  throws JSONException {
		this.activity = activity;

		String type = filter.getString("type");
		if (!type.startsWith("SEARCHBOX")) {}
		
		container = (ViewGroup) inflater.inflate(R.layout.layar_view_filter_searchbox, parent, false);		
		input = (EditText) container.findViewById(R.id.filterValue);
		
		input.setHint(filter.getString("label"));
		
		if( filter.has("value") ) {
			input.setText(filter.getString("value"));
		}
	}

	@Override
	public View getView() {
		return container;
	}
	
	
	@Override
	public boolean applyValues(JSONObject filter) throws JSONException {

		String value = "";
		// A missing or JSON null value counts as an empty string, so an untouched empty box
		// reports no change.
		if( !filter.isNull("value") ) {				
			value = filter.getString("value");
		}
		// now check if there is a change
		String now = input.getText().toString();
		filter.put("value", now);
		return !now.equals(value);
	}
}
