/*
 * Shows a numeric filter as a seek bar with a live value label, for custom sliders and for the
 * search range. Progress is stored as an offset from minValue, so SliderSeekListener and
 * applyValues both add minValue back. For RANGE_SLIDER the label is formatted as a distance.
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvalia.player.R;
import com.pelvalia.util.GeoUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RangeSliderFilter implements FilterView {
	
	final FilterSettingsActivity activity;

	String labelFormat = "%value%";
	private SeekBar.OnSeekBarChangeListener seekListener = new SliderSeekListener(this);
	protected SeekBar seekBar;
	private TextView labelView;
	TextView valueView;
	
	protected ViewGroup container;
	private int maxValue;
	int minValue;
	String type;
	
	
	public RangeSliderFilter(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject filter)
	  throws JSONException {
	
		this.activity = activity;
		
		type = filter.getString("type");
		container = (ViewGroup) inflater.inflate(R.layout.layar_view_filter_range, parent, false);
		
		labelView = (TextView) container.findViewById(R.id.filterLabel);
		if (labelView != null) {
			labelView.setText(filter.getString("label"));
		}

		valueView = (TextView) container.findViewById(R.id.filterValue);
		
		// Only CUSTOM_SLIDER uses labelUnit; with unit km the template becomes "%value% km", and
		// every other case just gets a trailing space.
		if( type.equals("CUSTOM_SLIDER") && filter.has("labelUnit") ) {
			labelFormat += " " + filter.getString("labelUnit");
		} else {
			labelFormat = labelFormat + " ";
		}

		seekBar = (SeekBar) container.findViewById(R.id.filterControl);
		seekBar.setOnSeekBarChangeListener(seekListener);
	
		maxValue = filter.getInt("maxvalue");
		minValue = filter.getInt("minvalue");
		
		int value = filter.optInt("value", 0);
		
		// Swapped bounds are tolerated: min 100 and max 10 become a 10..100 range.
		if(maxValue < minValue ) {
			int temp = minValue;
			minValue = maxValue;
			maxValue = temp;
		}
		
		
		// Example: min 10 and max 100 give progress 0..90, so a value of 40 sits at progress 30.
		seekBar.setMax(maxValue - minValue);
		
		// the seek bar progress is relative to the minimum value
		int currentValue = value >= minValue ? value - minValue : 0;
		
		seekBar.setProgress(currentValue);
		
		valueView.setText(labelFormat.replace("%value%", type.equals("RANGE_SLIDER") ? GeoUtils.formatDistance(value) : Integer.toString(value)));
	}
	

	@Override
	public View getView() {
		return getRootView();
	}
	
	@Override
	public boolean applyValues(JSONObject filter) throws JSONException {
		
		// Reverses the constructor's mapping, so progress 30 with min 10 stores 40; a missing
		// stored value compares as 0.
		int now = minValue + seekBar.getProgress();
		
		// now check if there is a change
		boolean hasChanged = filter.optInt("value") != now;
		
		filter.put("value", now);
		
		return hasChanged;
	}

	public ViewGroup getRootView() {
		return container;
	}
}
