/*
 * Opens a single-choice dialog for a radio-list filter when its row is tapped. The checked row is
 * found by matching option ids against the filter's current selected value. SingleChoiceListener
 * stores the new pick back on the filter.
 */
package com.pelvalia.player.geo;

import android.app.AlertDialog;
import android.view.View;

class RadioDialogListener implements View.OnClickListener {
	
	final RadioListFilter radioFilter;
	final FilterSettingsActivity activity;
	
	final CharSequence[] options;
	final String[] optionIds;
	final int optionCount;
	final String title;
		
	RadioDialogListener (RadioListFilter radioFilter, FilterSettingsActivity activity, int count, String[] optionIds, String title, CharSequence[] options) {
		this.radioFilter = radioFilter;
		this.activity = activity;
		
		this.optionCount = count;
		this.optionIds = optionIds;
		this.title = title;
		this.options = options;
	}
	
	@Override
	public void onClick(View v) {
		// Stays -1 when no id matches, including a null selected value, and the dialog then shows
		// no row checked.
		int selected = -1;
		for( int i = 0; i < this.optionCount; i++ ) {
			if( this.optionIds[i].equals(radioFilter.selectedValue)) {
				selected = i;
			}
		}
		
		new AlertDialog.Builder(radioFilter.activity)
			.setTitle(this.title)
			.setSingleChoiceItems(options, selected, new SingleChoiceListener(this))
			.show();
	}
}
