/*
 * Stores the tapped option's id as the radio filter's selected value; the filter JSON is updated
 * only later, when applyValues runs.
 */
package com.pelvalia.player.geo;

import android.content.DialogInterface;

@SuppressWarnings("deprecation")
class SingleChoiceListener implements DialogInterface.OnClickListener {
	
	final RadioDialogListener parent;
	
	SingleChoiceListener (RadioDialogListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.radioFilter.selectedValue = parent.optionIds[which];
	}
}
