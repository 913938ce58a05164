package com.pelvalia.util;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} that allows specific control over the execution
 * priority of the runnable code.
 * 
 * @param <Params>
 *            the type of the parameters sent to the task upon execution.
 * @param <Progress>
 *            the type of the progress units published during the background
 *            computation.
 * @param <Result>
 *            the type of the result of the background computation.
 */

public abstract class PriorityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Every task runs at normal priority because nothing in this class changes this value.
     */
    private int threadExecutionPriority = Thread.NORM_PRIORITY;

    protected abstract Result runInBackground(final Params... argarray);

    protected abstract String getThreadName();

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Result doInBackground(final Params... argarray) {
        // AsyncTask threads are pooled, so the name and priority set here remain on the thread for
        // later tasks that run on it.
        final Thread currentThread = Thread.currentThread();
        // A null name leaves the thread's current name as it is.
        if (getThreadName() != null) {
            currentThread.setName(getThreadName());
        }
        currentThread.setPriority(threadExecutionPriority);
        return runInBackground(argarray);
    }

}
