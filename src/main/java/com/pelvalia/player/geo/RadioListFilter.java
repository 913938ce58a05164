package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalia.player.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* A Radiolist:
* 
* - Shows a button which opens a dialog when clicked
* - Opens a list of values, with an option to select only 1
* - The saved value will contain the value.
*/
@SuppressWarnings("deprecation")
class RadioListFilter implements FilterView {
	
	final FilterSettingsActivity activity;
	private ViewGroup container;
	private TextView labelView;
	@SuppressWarnings("unused")
	private String type;
	/**
	 * The id of the chosen option; null until one is selected or read from "selectedvalue".
	 */
	String selectedValue;
	
	public RadioListFilter(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject filter)
	  throws JSONException {
		this.activity = activity;
		this.selectedValue = null;
	
		this.type = filter.getString("type");
		if( !type.startsWith("RADIOLIST") ) {}
		
		this.container = (ViewGroup) inflater.inflate(R.layout.layar_dialog_filter, parent, false);		
		this.labelView = (TextView) container.findViewById(R.id.filterLabel);

		String label = filter.getString("label");
		this.labelView.setText(label);
		
		JSONArray optionArray = filter.getJSONArray("options");
		JSONArray optionIdArray = filter.getJSONArray("optionids");
		
		int numOptions = optionArray.length();
		CharSequence[] options = new CharSequence[numOptions];
		String[] optionIds = new String[numOptions];

		// the initial selectedvalue
		if( selectedValue == null ) {
			if( filter.has("selectedvalue") ) {
				selectedValue = filter.getString("selectedvalue");
			}
		}

		// copy over the values
		for( int i = 0; i < numOptions; i++ ) {
			options[i] = optionArray.getString(i);
			optionIds[i] = optionIdArray.getString(i);
		}

		container.setOnClickListener(new RadioDialogListener(this, activity, numOptions, optionIds, label, options));
	}
	
	
	
	@Override
	public View getView() {
		return getRootView();
	}
	
	
	@Override
	public boolean applyValues(JSONObject filter) throws JSONException {
		// now check if there is a change
		boolean hasChanged = !filter.optString("selectedvalue").equals(selectedValue);
		// Putting null removes the "selectedvalue" key from the filter.
		filter.put("selectedvalue", selectedValue);
		return hasChanged;
	}

	public ViewGroup getRootView() {
		return container;
	}
}
