/*
 * Per-entry record that VisionTracker mutates: sent flags, marker first-sighting times, shown
 * marker ids, and start and end times.
 */
package com.pelvalia.localytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class VisionState {
	boolean renderSent;
	boolean matchSent;
	Map sightings = new HashMap();
	Set shownIds = new HashSet();
	long startTime;
	long endTime;
}
