/*
 * Adds executeParallel. From Honeycomb on, it starts the task on the shared thread pool so it can
 * run beside other tasks; on older versions it falls back to plain execute.
 */
package com.belrolia.sidebar.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

@SuppressLint("NewApi")
public abstract class ParallelAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    public ParallelAsyncTask() {
        super();
    }

    public final AsyncTask<Params, Progress, Result>
    executeParallel(Params... params) {
        // Use the thread pool executor where available, else the default execute
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        else
            return execute(params);
    }
}
