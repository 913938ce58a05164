package com.pelvalia.data;

/**
 * Host application HTTP transport method (GET, POST).
 *
 */
public enum HttpMethod {
	/**
	 * Stored and parceled by name, so renaming a constant breaks parcels that use it.
	 */
	GET, POST
}
