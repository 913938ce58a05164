/*
 * Keeps a checkbox-list filter's selected set in step with the dialog: a tick adds the option id
 * at the clicked index, and an untick removes it.
 */
package com.pelvalia.player.geo;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	
	final CheckboxDialogListener parent;
	
	MultiChoiceListener (CheckboxDialogListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean add) {
		if( add ) {
			parent.checkboxFilter.selectedValues.add(parent.optionIds[which]);				
		}
		else {
			parent.checkboxFilter.selectedValues.remove(parent.optionIds[which]);								
		}
	}
}
