package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalia.player.R;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Checkboxlist:
* 
* - Shows a button, which opens a dialog when clicked
* - The dialog shows a list of checkboxes that have to be selected
* - The values array will contain all the values which were set
* - The initial values are read from the "selectedvalues"
*/
@SuppressWarnings("deprecation")
class CheckboxListFilter implements FilterView {
	
	final FilterSettingsActivity activity;

	private ViewGroup container;
	private TextView labelView;
	@SuppressWarnings("unused")
	private String type;
	/**
	 * Holds the option ids that are checked; the dialog listeners change it directly while the
	 * dialog is open.
	 */
	HashSet selectedValues;
	
	public CheckboxListFilter(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject filter)
	  throws JSONException {
		this.activity = activity;
		selectedValues = null;

		type = filter.getString("type");
		if (!type.startsWith("CHECKBOXLIST")) {}

		container = (ViewGroup) inflater.inflate(R.layout.layar_dialog_filter, parent, false);		
		labelView = (TextView) container.findViewById(R.id.filterLabel);
	
		String label = filter.getString("label");
		labelView.setText(label);
		
		JSONArray optionArray = filter.getJSONArray("options");
		JSONArray optionIdArray = filter.getJSONArray("optionids");
		int numOptions = optionArray.length();
		CharSequence[] options = new CharSequence[numOptions];
		String[] optionIds = new String[numOptions];

		if( selectedValues == null ) {
			selectedValues = new HashSet();
		}


		if( filter.has("selectedvalues") ) {
			JSONArray selectedValuesArray = filter.getJSONArray("selectedvalues");
			int numSelectedOptions = selectedValuesArray.length();
			for( int i = 0; i < numSelectedOptions; i++ ) {
				// Ids are kept as given; duplicate ids in "selectedvalues" fall together in the
				// set.
				selectedValues.add( selectedValuesArray.getString(i) );
			}
		}
		
		// copy over the values
		for( int i = 0; i < numOptions; i++ ) {
			options[i] = optionArray.getString(i);
			// Throws JSONException when "optionids" is shorter, and the activity then skips the
			// whole filter.
			optionIds[i] = optionIdArray.getString(i);
		}

		container.setOnClickListener(new CheckboxDialogListener(this, activity, numOptions, optionIds, label, options));
	}
	
	
	
	@Override
	public View getView() {
		return getRootView();
	}
	
	
	@Override
	public boolean applyValues(JSONObject filter) throws JSONException {
		// Change test ignores order: the same ids in any order count as unchanged.
		boolean hasChanged = false;
		
		// previously selected values
		String previouslySelectedValues[];
		if (filter.has("selectedvalues")) {
			// we have a previously saved selectedvalue
			JSONArray selectedValuesArray = filter.getJSONArray("selectedvalues");
			previouslySelectedValues = new String[selectedValuesArray.length()];
			
			for    		( int i = 0; i < previouslySelectedValues.length; i++ ) {
				previouslySelectedValues[i] = selectedValuesArray.getString(i);
			}
		} else {
			// no selected values, empty array
			previouslySelectedValues = new String[0];
		}
		
		// The new array is built from a HashSet, so its order is not fixed and may differ from the
		// order saved before.
		JSONArray selectedValuesArray = new JSONArray();
		Iterator it = selectedValues.iterator();		
		while( it.hasNext() ) {
			selectedValuesArray.put( (String) it.next() );
		}

		filter.put("selectedvalues", selectedValuesArray);
		
		// flag as changed when the selected values were not the same size
		if (selectedValues.size() != previouslySelectedValues.length ) {
			hasChanged = true;
			
		} else {
			// now check one by one if it was selected by the user before
			for (String value : previouslySelectedValues) {
				if (!selectedValues.contains(value)) {
					hasChanged = true;
					break;
				}
			}			
		}
		
		return hasChanged;
	}

	public ViewGroup getRootView() {
		return container;
	}
}
