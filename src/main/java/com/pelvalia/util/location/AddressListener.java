/*
 * Receives the address found by each successful background reverse-geocoding run.
 */
package com.pelvalia.util.location;

import android.location.Address;

public interface AddressListener {

	void onAddressFound(Address address);

}
