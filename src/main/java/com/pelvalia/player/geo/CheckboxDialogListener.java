/*
 * Opens a multi-choice dialog for a checkbox-list filter when its row is tapped. The ticked state
 * is rebuilt from the filter's shared selected-value set each time the dialog opens.
 * MultiChoiceListener writes every tick and untick back into that same set.
 */
package com.pelvalia.player.geo;

import android.app.AlertDialog;
import android.view.View;

class CheckboxDialogListener implements View.OnClickListener {
	
	final CheckboxListFilter checkboxFilter;
	final FilterSettingsActivity activity;
	
	
	final CharSequence[] options;
	final String[] optionIds;
	final int optionCount;
	final String title;
		
	CheckboxDialogListener (CheckboxListFilter checkboxFilter, FilterSettingsActivity activity, int count, String[] optionIds, String title, CharSequence[] options) {
		this.checkboxFilter = checkboxFilter;
		this.activity = activity;
		
		this.optionCount = count;
		this.optionIds = optionIds;
		this.title = title;
		this.options = options;
	}
	
	@Override
	public void onClick(View v) {
		// optionIds and options are index-aligned, so option i is ticked only when its id is in
		// the set.
		boolean[] checkedState = new boolean[this.optionCount];
		for( int i = 0; i < this.optionCount; i++ ) {
			checkedState[i] = checkboxFilter.selectedValues.contains( this.optionIds[i] );
		}
		
		new AlertDialog.Builder(checkboxFilter.activity)
			.setTitle(title)
			.setMultiChoiceItems(options, checkedState, new MultiChoiceListener(this))
			.show();
	}
}
