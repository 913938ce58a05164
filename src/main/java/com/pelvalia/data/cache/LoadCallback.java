/*
 * Receives a load's result object for a URI, or an error.
 */
package com.pelvalia.data.cache;

public interface LoadCallback {
    void onError(String uri);
    void onResult(String uri, Object result);
}
