package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelvalia.player.R;

import java.util.ArrayList;

/**
 * A list of sections: the range settings section (0) and the layer settings section (1).
 */
public class FilterSectionList {
	/**
	 * Index 0 is the range section, 1 the layer section; addFilterView accepts only those indexes.
	 */
	public final FilterSection[] sections;

	final FilterSettingsActivity activity;
	
	public FilterSectionList (FilterSettingsActivity activity) {
		this.activity = activity;
		this.sections = new FilterSection[] {
				new FilterSection(activity, activity.getString(R.string.custom_filter_range_settings)),
				new FilterSection(activity, activity.getString(R.string.custom_filter_layer_settings)) 
		};
	}
	
	/**
	 * Add the views to the parent view
	 */
	public void addAllViews(ViewGroup parent, LayoutInflater inflater) {
		
		final int c = sections.length;
		
		for( int i = 0; i < c; i++ ) {
			FilterSection current = sections[i];
			// Sections with no items are left out; the section titles are not shown.
			if (current.isEmpty()) {
				continue;				
			} else {		
				// now proceed to add each listitem in the section
				for (FilterView item : (ArrayList<FilterView>)current.items) {
					parent.addView(item.getView());
				}
			}
		}
	}
	
	/**
	 * Adds the View to the section with the given index
	 */
	public void addFilterView (FilterView filterView, int section) {
		// An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		sections[section].items.add(filterView);
	}
}
