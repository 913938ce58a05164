package com.pelvalia.request;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.pelvalia.data.message.MessageManager;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.util.location.AddressResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base for HTTP loaders. Listeners registered in the shared static set add query parameters to
 * every URL and receive every fetched response.
 */
public abstract class BaseLoader {
	
	private static final String  TAG = BaseLoader.class.getSimpleName();
	protected ResultCallback callback;
	private static final Set listeners = new HashSet();

	
	/**
	 * Runs on the fetching thread, which for async loads is a background thread. It holds the set
	 * lock while listeners run.
	 */
	protected static void notifyListeners(Response response) {
	        synchronized (BaseLoader.listeners ) {
	            Iterator i = BaseLoader.listeners.iterator();

	            while (i.hasNext()) {
	                ((LoaderListener) i.next()).onResponse(response);
	            }

	        }
	    }
	
	/**
	 * The merge follows set iteration order, so when two listeners supply the same key the winner
	 * is not fixed.
	 */
	protected static Map collectListenerParams() {
		        Map map = new HashMap();

		        synchronized (listeners) {
		            Iterator iterator = BaseLoader.listeners.iterator();

		            while (iterator.hasNext()) {
		                LoaderListener listener = (LoaderListener) iterator.next();

		                map.putAll(listener.getParams());
		            }

		            return map;
		        }
		    }
	/**
     * Runs the request on a background thread and reports the result to the given callback.
     *
     * @param cb  listener to receive the response
     */
	
    public LoadTask loadAsync(ResultCallback cb) {
    	// The callback is stored on the loader, so a second loadAsync on the same loader redirects
    	// results from the earlier task.
    	callback= cb;
    	LoadTask task= new LoadTask(this);
    	// From Honeycomb on, execute() is serial, so the thread pool lets loaders run in parallel.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
    		task.execute();
    	}
    	return task;
    }

    public Response fetch() {
    	Response response= createResponse();
    	notifyListeners(response);
    	// A message the server sends along is shown once, over the screen in front.
    	MessageManager.getInstance().postMessage(false, response.getMessage());
        return response;
    }

    protected abstract Response createResponse();

    /**
     * Append default query parameters to the "path" given, then returns the
     * resulting url string.
     * 
     * DO NOT include scheme and host.
     * @param path Path after the host
     * @return URL string
     */
	protected String buildUrl(String path) {
        return buildUrlWithParams(path, null);
    }

    protected String buildUrlWithParams(String path, Map params) {
        Uri.Builder builder = new Uri.Builder();
        builder.path(path);

        // Attach custom parameters if required
        if (params != null) {
        	for (Iterator it = params.keySet().iterator(); it.hasNext();) {
        		String key = (String) it.next();
        		builder.appendQueryParameter(key, (String) params.get(key));
        	}
        }

        // Listener parameters are appended after the caller's, so a shared key appears twice in
        // the query.
        Map dynamicParams = collectListenerParams();
        for (Iterator it = dynamicParams.keySet().iterator(); it.hasNext();) {
        	String key = (String) it.next();
        	builder.appendQueryParameter(key, (String) dynamicParams.get(key));
        }

        // Ensure the phoneId is set
        builder.appendQueryParameter("phoneId", LocalyticsHelper.getSessionId());
        builder.appendQueryParameter("version", "8.1");

        String country = AddressResolver.getCountry(true);
        String networkCountry = AddressResolver.getNetworkCountry();
        String language = AddressResolver.getLanguage();
        if (!TextUtils.isEmpty(country)) {
        	builder.appendQueryParameter("countryCode",country);
        }
        if (!TextUtils.isEmpty(networkCountry)) {
        	builder.appendQueryParameter("localCountryCode",networkCountry);
        }
        // Language is only null-checked, so an empty string is still sent as lang=.
        if (language != null) {
        	builder.appendQueryParameter("lang", language);
        }

        return builder.build().toString();
    }

	
}
