/*
 * Handles uncaught exceptions by printing the trace and starting ExceptionActivity with the
 * exception. When exitOnFinish is true, it then kills its own process.
 */
package com.mivavan.exception;

import android.content.Context;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    Context mContext = null;
    boolean shouldKill = false;

    public ExceptionHandler(Context context, boolean exitOnFinish) {
        this.mContext = context;
        shouldKill = exitOnFinish;
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        try {
            ExceptionActivity.startActivity(mContext, ex);
            if (shouldKill) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        } catch (Exception e) {
            // If launching the report fails, the original exception's trace is printed again, not
            // the new error.
            ex.printStackTrace();
        }
    }
}
