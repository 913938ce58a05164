/*
 * Closes the filter settings screen without saving: it hides the soft keyboard, reports a
 * cancelled result and finishes the activity.
 */
package com.pelvalia.player.geo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
* Listener when Cancel is clicked
*
*/
class CancelClickListener implements View.OnClickListener {
	
	final FilterSettingsActivity activity;
	
	CancelClickListener(FilterSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( activity.filtersContainer.getWindowToken(), 0);
		// No result intent is attached here, unlike Save, which returns the edited layer.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
