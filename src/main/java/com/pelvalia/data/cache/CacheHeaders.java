package com.pelvalia.data.cache;

/**
 * The caching facts of one response: status code, Cache-Control no-cache/no-store, Last-Modified
 * and Expires in milliseconds (-1 when absent) and the ETag (null when absent).
 */
class CacheHeaders {
	final int statusCode;
	final boolean noCache;
	/**
	 * -1 marks an absent header, keeping it apart from a time of 0.
	 */
	final long lastModified;
	final long expiresAt;
	final String etag;

	CacheHeaders(int statusCode, boolean noCache, long lastModified, long expiresAt, String etag) {
		this.statusCode = statusCode;
		this.noCache = noCache;
		this.lastModified = lastModified;
		this.expiresAt = expiresAt;
		this.etag = etag;
	}
}
