/*
 * Handles uncaught exceptions by printing the trace and starting ExceptionActivity with the
 * exception. When exitOnFinish is true, it then kills its own process.
 */
package com.mivavan.util;

import android.content.Context;
import android.util.Log;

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
                // Exits with code 10 only if killProcess has not already ended the process.
                System.exit(10);
            }
        } catch (Exception e) {
            // Logs under the tag UNCAUGHTEXCEPTIONHANDLER, then prints the original exception's
            // trace rather than the error that broke reporting.
            Log.e("UncaughtExceptionHandler".toUpperCase(),
                    "ERROR WHEN HANDLE ERROR");
            ex.printStackTrace();
        }
    }
}
