package com.pelvalia.data.cache;

/**
 * Stored HTTP validators for one URL.
 */
class CacheInfo {
	final public String url;
	public String etag;
	public long lastModified;
	public long expiresAt;
	
	public CacheInfo(String url) {
		this.url = url;
	}
	
	/**
	 * Compares expiresAt in milliseconds; 0 or -1 counts as already expired.
	 */
	public boolean isExpired() {
		long now = System.currentTimeMillis();
		return expiresAt <= now;				
	}		
}
