/*
 * Receives status text and dialog actions carried by a POI response.
 */
package com.pelvalia.poi;

import com.pelvalia.data.ActionList;

public interface LayerChangeListener {
	void onStatusChanged(String status);

	void handleActions(ActionList actionList);
}
