/*
 * Receives each HttpFetcher outcome: failure, or a body stream with headers.
 */
package com.pelvalia.data.cache;

import java.io.InputStream;

interface FetchCallback {
	void onFailure(String url);
	void onSuccess(String url, InputStream in, CacheHeaders headers);	
}
