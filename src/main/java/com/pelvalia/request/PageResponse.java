/*
 * Adds paging to a response: a next-page key read from JSON, and the page's zero-based position,
 * which PagedLoadTask assigns.
 */
package com.pelvalia.request;

import org.json.JSONObject;

public class PageResponse extends Response{
	protected String nextPageKey;
	protected int pageIndex = 0;

	public PageResponse(int responseCode) {
		super(responseCode);
	}
	
	public PageResponse(JSONObject jObject) {
		super(jObject);
		// The key is kept only when "morePages" is true; hasMorePages simply reports whether a key
		// was stored.
		if(jObject.optBoolean("morePages")) {
			nextPageKey= jObject.optString("nextPageKey", null);
		}
	}

	 public int getPageIndex() {
	        return this.pageIndex;
	    }

	    public boolean hasMorePages() {
	        return this.nextPageKey != null;
	    }

	    public String getNextPageKey() {
	        return nextPageKey;
	    }

}
