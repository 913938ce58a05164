/*
 * Runs an AsyncTask on the shared thread pool when parallel is set, else serially.
 */
package com.pelvalia.util;

import android.os.AsyncTask;

class AsyncTaskHelper {
    public static void execute(AsyncTask task, boolean parallel, Object... params) {
        task.executeOnExecutor( parallel ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, params);
    }


}
