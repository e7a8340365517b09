/*
 * AsyncTask base that stores a result listener and adds executeParallel, which starts the task on
 * the shared thread pool where the platform supports it.
 */
package com.mivavan.util;

import android.os.AsyncTask;
import android.os.Build;

public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Listener<Result> listener;
    
    public final void setListener(Listener<Result> listener) {
        this.listener = listener;
    }
    
    public final AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        AsyncTask<Params, Progress, Result> rs = null;
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                // On these versions plain execute() runs tasks one after another, so the pool
                // executor is used to let tasks overlap.
                rs = executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                rs = execute(params);
            }
        } catch (Throwable t) {
        }
        return rs;
    }

    public static interface Listener<Result> {

        void onResult(Result result);

        void onStarted();
    }
}
