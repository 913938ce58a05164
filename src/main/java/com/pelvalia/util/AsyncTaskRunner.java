/*
 * Starts an AsyncTask. From Honeycomb on, AsyncTaskHelper runs it with a parallel flag; on older
 * releases plain execute is used. The public execute always requests parallel execution.
 */
package com.pelvalia.util;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskRunner {

    private static void runTask(AsyncTask task, boolean execOnParallel, Object... apiParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AsyncTaskHelper.execute(task, execOnParallel, apiParams);
        } else {
            task.execute(apiParams);
        }
    }
    
    public static void execute(AsyncTask task, Object... apiParams) {
        runTask(task, true, apiParams);
    }
}
