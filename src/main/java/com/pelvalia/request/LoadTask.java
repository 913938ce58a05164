/*
 * Runs a loader's fetch on a background thread and hands the result to the loader's callback on
 * the main thread.
 */
package com.pelvalia.request;

import android.os.AsyncTask;

public class LoadTask extends AsyncTask<Void, Response, Response> {
	
	final BaseLoader loader;
	public LoadTask(BaseLoader loader) {
	        this.loader = loader;
	    }
	 @Override
	 protected Response doInBackground(Void... params) {
	  return loader.fetch();
	 }
	 
	 protected void deliverResult(Response result) {
		// The callback is read at delivery time, and a cancelled task delivers nothing.
		if (!isCancelled() && loader.callback != null) {
			loader.callback.onResult(result);
		}
	}
	 
	 @Override
	 protected void onPostExecute(Response result) {
		deliverResult(result);
	}

}
