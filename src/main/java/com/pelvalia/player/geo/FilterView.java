package com.pelvalia.player.geo;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row in the filter settings list; the same applyValues is used for Save and for saving
 * instance state.
 */
public interface FilterView {
	
	/**
	 * Returns the View which represents this filter
	 */
	public View getView();
	
	/**
	 * Applies the property values to the filter (normally after a change), and returns a boolean whether
	 * the filter has changed or not.
	 * @param filter
	 * @return whether the filter values have changed
	 */
	public boolean applyValues(JSONObject filter) throws JSONException;
	
}
