/*
 * Groups filter rows under a title; items holds the FilterView objects that FilterSectionList adds
 * to the layout in insertion order.
 */
package com.pelvalia.player.geo;

import java.util.ArrayList;

/**
 * A section in a filter
 */
public class FilterSection {
	public final ArrayList items;
	public String title;
	
	final FilterSettingsActivity activity;
	
	public FilterSection (FilterSettingsActivity activity, String title) {
		this.activity = activity;
		this.items = new ArrayList();
		this.title = title;
	}
	
	public boolean isEmpty () {
		return items.isEmpty();
	}
}
