/*
 * Opens store pages and other addresses with an ACTION_VIEW intent started in a new task, printing
 * and swallowing any failure, such as no app being able to handle it.
 */
package com.belrolia.sidebar.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrolia.sidebar.R;

public class StoreLauncher {
    public static void openStorePage(Context context) {
        String url = null;
        // The store is chosen by an integer resource. 1 and 2 open fixed addresses, while 0 and
        // any other value open the same address with this app's package name appended.
        switch (context.getResources().getInteger(R.integer.mivavan_store)) {
            case 0:
                url = "http://m.vendor.example/play?" + context.getPackageName();
                break;
            case 1:
                url = "http://m.vendor.example/amazon";
                break;
            case 2:
                url = "http://m.vendor.example/samsung";
                break;
            default:
                url = "http://m.vendor.example/play?" + context.getPackageName();
                break;
        }
        StoreLauncher.openUrl(context, url);
    }

    public static void openUrlResource(Context context, int resId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(resId)));
            // Needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
