/*
 * Shows a crash screen from which the user can email a report or open a guide. startActivity packs
 * the exception's class name, full stack trace and a launcher flag into intent extras. onCreate
 * reads those extras back and, if the flag is set, shows an alert. The report button sends an
 * email with a subject built from the app name, version and exception name, and a body of device
 * info, app info and the trace.
 */
package com.mivavan.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrolia.sidebar.R;
import com.mivavan.about.Intents;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionActivity extends SherlockActivity implements
        View.OnClickListener {
    public static final String EXCEPTION = "EXCEPTION";
    public static final String STACKTRACE = "STACKTRACE";
    public static final String LAUNCHER_DOUBT = "LAUNCHER_DOUBT";
    private String mExceptionName;
    private String mStackTrace;

    public static void startActivity(Context caller, Throwable ex) {
        // Defaults launcherDoubt to false, so no extra alert is shown.
        startActivity(caller, ex, false);
    }

    public static void startActivity(Context caller, Throwable ex,
            boolean launcherDoubt) {
        StringWriter stackTrace = new StringWriter();
        // Renders the whole trace, causes included, to a string that can travel as an intent
        // extra.
        ex.printStackTrace(new PrintWriter(stackTrace));

        Intent intent = new Intent(caller, ExceptionActivity.class);
        // Needed because caller may be a non-activity context, such as the one an
        // uncaught-exception handler holds.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXCEPTION, ex.getClass().getSimpleName());
        intent.putExtra(STACKTRACE, stackTrace.toString());
        intent.putExtra(LAUNCHER_DOUBT, launcherDoubt);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);
        mExceptionName = getIntent().getStringExtra(EXCEPTION);
        mStackTrace = getIntent().getStringExtra(STACKTRACE);
        findViewById(R.id.btn_report).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);

        // Reads false when the extra is absent, for example when the activity is opened without
        // going through startActivity.
        if (getIntent().getBooleanExtra(LAUNCHER_DOUBT, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.alert_exception_launcher);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_report) {
            startEmailIntent(this, getString(R.string.support_email),
                    buildTitle(mExceptionName), buildReport(mStackTrace));
            // Closes the crash screen once the email app has been asked to open; this runs even if
            // sending failed, since startEmailIntent swallows errors.
            finish();
        } else if (v.getId() == R.id.btn_guide) {
            Intents.openUrl(this, R.string.support_url);
        }
    }

    private String buildReport(String stackStrace) {
        return String.format(
                "DEVICE INFORMATION:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s",
                getDeviceInfo(), getAppInfo(this), stackStrace);
    }

    private String buildTitle(String title) {
        String app = getString(R.string.app_name);
        String version = getAppVersionCode(getPackageName(), this);
        // For example app Foo, version 1.2 and NullPointerException give "[Foo 1.2] Exception
        // report - NullPointerException".
        return String.format("[%s %s] Exception report - %s", app, version,
                title);
    }

    public static String getDeviceInfo() {
        String manufactor = "Manufactor: " + Build.MANUFACTURER;
        String device = "Model: " + Build.MODEL;
        String version = "Android version: " + Build.VERSION.RELEASE;
        return manufactor + "\n" + device + "\n" + version;
    }

    public static String getAppInfo(Context context) {
        String app = "Application: " + context.getString(R.string.app_name);
        String version = getAppVersionCode(context.getPackageName(), context);
        String licensed = "Package: " + context.getPackageName();
        // Yields two lines, for example "Application: Foo 1.2" and then "Package:" followed by the
        // package name.
        return app + " " + version + "\n" + licensed;
    }

    public static String getAppVersionCode(String pkg, Context context) {
        String s = "";
        // Any exception during the lookup is swallowed, and the empty string is returned.
        try {
            final PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            s = pInfo.versionName;
        } catch (Exception e) {
        }
        return s;
    }

    public static void startEmailIntent(Context context, String email,
            String subject, String content) {
        try {
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in one.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[] { email });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
