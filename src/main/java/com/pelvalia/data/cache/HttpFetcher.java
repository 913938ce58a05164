/*
 * Runs an HTTP GET, optionally conditional on cached Last-Modified and ETag values, and reduces
 * the response to a CacheHeaders of status, no-cache flag, last-modified time, expiry and ETag. A
 * conditional 304 reaches onSuccess with a null stream. A 200, or a 304 to an unconditional
 * request, reaches it with the body stream. Other statuses and exceptions go to onFailure. Stream
 * and entity are closed in finally, after the callback returns.
 */
package com.pelvalia.data.cache;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateUtils;

class HttpFetcher {
	
	/**
	 * Parses an HTTP date header to epoch milliseconds; a missing header or a parse failure
	 * returns defaultTime.
	 */
	private long readDateHeader(HttpResponse response, String headerName, long defaultTime) {
		try {
			Header header = response.getFirstHeader(headerName);
			if(header != null) {
				String value = header.getValue();
				if(value != null) {
					Date date = DateUtils.parseDate(value);					
					return date.getTime();
				}
			}							
		}catch (Exception e) {
			e.printStackTrace();
		}
		return defaultTime;
	}
	
	/**
	 * Formats epoch milliseconds as an HTTP date in GMT, for If-Modified-Since.
	 */
	public static String formatHttpDate(long date) {
		final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(new Date(date));
    }
	
	/**
	 * True if any Cache-control directive is no-cache or no-store; LoadTask then writes the file
	 * without keeping it.
	 */
	private boolean hasNoCache(HttpResponse response) {
		boolean hasNoCache = false;
		Header[] cacheControlHeaders = response.getHeaders("Cache-control");
		for (Header header : cacheControlHeaders) {
			HeaderElement[] cacheControlElements = header.getElements();
			for (HeaderElement e : cacheControlElements) {
				String name = e.getName();
				if ("no-cache".equals(name) || "no-store".equals(name)) {
					return true;
				}
			}
		}		
		return hasNoCache;
	}
	
	private long getLastModified(HttpResponse response) {
		
		// Without the header, the response counts as modified now.
		return readDateHeader(response, "Last-Modified", new Date().getTime());
	}
	
	private long getExpires(HttpResponse response) {
		// Falls back to -1 when Expires is absent or unparsable; -1 is before any current time, so
		// as a CacheInfo expiresAt it reads as expired.
		return readDateHeader(response, "Expires", -1);
	}
	
	private String getETag(HttpResponse response) {
		try { 			
			Header etagHeader = response.getFirstHeader("ETag");		
			if(etagHeader != null) {					
				return etagHeader.getValue();				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void fetch(String url, FetchCallback callback, boolean conditional) {
		fetch(url, null, callback, conditional);
	}
	
	/**
	 * Conditional headers are sent only when conditional is true and cached metadata exists; a
	 * lastModified of 0 or an empty etag is skipped.
	 */
	public void fetch(String url, CacheInfo info, FetchCallback callback, boolean conditional) {			
		InputStream in = null;
		HttpEntity entity = null;
		try {				
			final HttpGet get = new HttpGet(url);					
			if(info != null && conditional == true) {										
				
				if(info.lastModified > 0) {
					get.addHeader("If-Modified-Since", formatHttpDate(info.lastModified));
				}
				
				if(! TextUtils.isEmpty(info.etag)) {
					get.addHeader("If-None-Match", info.etag);
				}								
			}
			final HttpResponse response = com.pelvalia.util.HttpClientHelper.executeGet(get, true);			
			entity = response.getEntity();
			
			final CacheHeaders headers = new CacheHeaders(response.getStatusLine().getStatusCode(), 
							hasNoCache(response), getLastModified(response), getExpires(response), getETag(response));
			
			// A conditional 304 means the cached file still holds, so no stream is passed.
			if(headers.statusCode == 304 && conditional == true) {
				callback.onSuccess(url, null, headers);							
			}else if(headers.statusCode == 200 || headers.statusCode == 304) {
				in = com.pelvalia.util.HttpClientHelper.getDecodedStream(response);
				callback.onSuccess(url, in, headers);
			}else {
				callback.onFailure(url);
			}
		}catch(IllegalArgumentException e) {						
			callback.onFailure(url);
		}catch(Exception e){		
			callback.onFailure(url);
		}finally {
			// This runs after the callback returns, so LoadTask's write must finish inside
			// onSuccess.
			com.pelvalia.util.IoUtils.closeQuietly(in);
			if(entity != null) {
				try { entity.consumeContent(); } catch(IOException e) {}
			}
		}
	}		
}
