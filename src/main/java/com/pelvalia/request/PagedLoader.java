/*
 * Loads results page by page, carrying the server's next-page key from one request into the next
 * as a "pageKey" query parameter. loadNextPage counts pages and stores the key. loadAsync asks for
 * every page, while loadPages stops after a given number.
 */
package com.pelvalia.request;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public abstract class PagedLoader extends BaseLoader{
	
	int pageCount= 0;
	protected String pageKey= null;
	
	@Override
	public LoadTask loadAsync(ResultCallback callback) {
        return this.loadPages(callback, Integer.MAX_VALUE);
    }

    public LoadTask loadPages(ResultCallback cb, int maxPageCount) {
    	callback= cb;
    	PagedLoadTask task= new PagedLoadTask(this, maxPageCount);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
    		task.execute();
    	}
    	return task;
    }

    @Override
    public Response fetch() {
    	
        return loadNextPage();
    }
    
    @Override
    protected String buildUrlWithParams(String path, Map params) {
    	if (params == null) {
    		params = new HashMap();
    	}

    	if (this.pageKey != null) {
    		params.put("pageKey", this.pageKey);
    	}

    	return super.buildUrlWithParams(path, params);
    }


    public PageResponse loadNextPage() {
   	
    	PageResponse response = null;

        // The first call always loads; after that, a null key means paging has ended, and null is
        // returned without a request.
        if (!(pageCount > 0 && pageKey == null)) {
            ++pageCount;
            // Subclasses' createResponse must return a PageResponse, since BaseLoader's fetch
            // result is cast here.
            response = (PageResponse) super.fetch();

            if (response.hasMorePages()) {
                pageKey =  response.getNextPageKey();
            }
            else {
                pageKey = null;
            }
        }

        return response;
    }

}
