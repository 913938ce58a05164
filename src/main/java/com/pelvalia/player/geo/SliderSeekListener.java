/*
 * Refreshes a slider's value label as the bar moves, turning progress back into an absolute value
 * by adding the filter's minValue.
 */
package com.pelvalia.player.geo;

import android.widget.SeekBar;

import com.pelvalia.util.GeoUtils;

@SuppressWarnings("deprecation")
class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final RangeSliderFilter filter;
	
	SliderSeekListener (RangeSliderFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int now = filter.minValue + progress;
			
		// Uses the same formatting as the constructor: min 10 and progress 5 show 15, as a
		// distance for RANGE_SLIDER.
		filter.valueView.setText(filter.labelFormat.replace("%value%", filter.type.equals("RANGE_SLIDER") ? GeoUtils.formatDistance(now) : Integer.toString(now)));
	}
}
