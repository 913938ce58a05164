/*
 * Callback that receives a new search radius as an integer.
 */
package com.pelvalia.poi;

public interface RadiusListener {
	
	void onRadiusChanged(int radius);

}
