/*
 * Supplies extra query parameters for every request URL and observes every fetched response.
 */
package com.pelvalia.request;

import java.util.Map;

public interface LoaderListener {
	public abstract Map getParams();
	public abstract void onResponse(Response response);
}
