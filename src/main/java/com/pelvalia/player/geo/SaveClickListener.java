/*
 * Applies the edited values when Save/Apply is tapped. It walks the layer's filters in step with
 * the activity's filterViews, and each view writes its value into that filter's parameters JSON
 * and reports whether it changed. The range slider also sets the layer's search radius. The
 * listener then hides the keyboard and returns the layer to the caller with RESULT_OK.
 */
package com.pelvalia.player.geo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvalia.data.Filter;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Listener when Save or Apply is clicked
*
*/
@SuppressWarnings("deprecation")
class SaveClickListener implements View.OnClickListener {
	
	final FilterSettingsActivity activity;
	
	SaveClickListener(FilterSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Filter filters[] = activity.layer.getFilters();

		for( int i = 0; i < filters.length; i++ ) {
			// GEO, RADIUS and KEYWORD are skipped by identity; index i must line up with
			// filterViews, which populateFilters sized from the same filter array.
			if( filters[i] == Filter.GEO ||
				filters[i] == Filter.RADIUS ||
				filters[i] == Filter.KEYWORD || activity.filterViews[i] == null ) {
				// A row that failed to build has no value to save, so it is skipped.
				continue;
			}
			try {
				// Edits the layer's own filter JSON in place, unlike onSaveInstanceState, which
				// works on a copy.
				JSONObject filter = filters[i].parameters;
				String type = filter.getString("type");
				if( type.startsWith("SEARCHBOX") ) {
					// The |= keeps filtersChanged true once any view reports a change.
					activity.filtersChanged |= activity.filterViews[i].applyValues(filter);
				}
				else if( type.startsWith("RADIOLIST") ) {
					activity.filtersChanged |= activity.filterViews[i].applyValues(filter);
				}
				else if( type.startsWith("CUSTOM_SLIDER") ) {
					activity.filtersChanged |= activity.filterViews[i].applyValues(filter);
				}
				else if( type.startsWith("CHECKBOXLIST") ) {
					activity.filtersChanged |= activity.filterViews[i].applyValues(filter);
				}
				else if( type.equals("RANGE_SLIDER") ) {
					// This is plain assignment, so the flag reflects only the last range slider
					// handled.
					activity.rangeChanged = activity.filterViews[i].applyValues(filter);
					activity.layer.visibleByDefault = false;
					// update the range after the change
					int radius = filter.getInt("value");
					activity.layer.searchRadius = radius;
				}
				else {
					// unknown type, ignore value
					continue;
				}
			} catch (JSONException e) {
				// skip the filter
			}
		}
		if( !activity.filtersChanged && activity.rangeChanged ) {
		}
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( activity.filtersContainer.getWindowToken(), 0);

		// put the layer in the intent
		Intent result = new Intent();
		result.putExtra("extra:layer", activity.layer);
		
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
