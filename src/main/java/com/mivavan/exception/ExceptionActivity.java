/*
 * Crash screen. The static starter turns a Throwable into its simple class name and its full
 * printed stack trace, and passes both as intent extras; onCreate reads them back into fields.
 * Each of the two buttons builds a subject and a report. The report holds device details, the app
 * name with its version and package, and then the stack trace. One button hands these to an email
 * app and closes the screen; the other passes them to IntentLauncher.openSupportSite.
 */
package com.mivavan.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.belrolia.sidebar.R;
import com.mivavan.about.IntentLauncher;
import com.mivavan.util.LocaleUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionActivity extends Activity implements View.OnClickListener {

    private String exceptionText;
    private String stackTrace;

    public static void startActivity(Context caller, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));

        Intent intent = new Intent(caller, ExceptionActivity.class);
        // NEW_TASK is required because caller may be a non-Activity context, such as the
        // Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the simple name travels here, e.g. "NullPointerException"; the exception message
        // appears only in the first line of the stack trace text.
        intent.putExtra("EXCEPTION", ex.getClass().getSimpleName());
        intent.putExtra("STACKTRACE", stackTrace.toString());
        caller.startActivity(intent);
    }

    private String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Manufactor: " + Build.MANUFACTURER).append("\n");
        sb.append("Model: " + Build.MODEL).append("\n");
        sb.append("Android version: " + Build.VERSION.RELEASE).append("\n");
        sb.append("Langcode: " + LocaleUtils.getLanguageCode(getApplicationContext())).append("\n");
        return sb.toString();
    }

    private String buildAppInfo(Context context) {
        /// package and version name
        String line1 = "Application: " + context.getString(R.string.app_name);
        String version_name = getVersionName(context.getPackageName(), context);
        String line2 = "Package: " + context.getPackageName();
        // Gives e.g. "Application: <app name> 1.2\nPackage: <package>", with the version directly
        // after the name.
        return line1 + " " + version_name + "\n" + line2;
    }

    private String buildReport(String string) {
        // The device lines already end in a newline, so one blank line separates them from the app
        // lines, and two blank lines come before the stack trace.
        return String.format("INFORMATION:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s",
                             buildDeviceInfo(),
                             buildAppInfo(this),
                             string);
    }

    public static String getVersionName(String packageName, Context context) {
        // Looks up the context's own package and returns "" when the lookup throws.
        String result = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (Exception e) {
        }
        return result;
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private String buildSubject(String string) {
        // Produces e.g. "[<app name> 1.2] Report - NullPointerException".
        return String.format("[%s %s] Report - %s", getString(R.string.app_name),
                             getVersionName(getPackageName(), this),
                             string);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_report) {
            String email = getString(R.string.feedback_email);
            sendEmail(this, email, buildSubject(exceptionText), buildReport(stackTrace));
            // Closes the crash screen once the email app has been asked to open; the guide button
            // leaves the screen open.
            finish();
        } else if (v.getId() == R.id.btn_guide) {
            IntentLauncher.openSupportSite(getApplicationContext(), buildSubject(exceptionText), buildReport(stackTrace));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_activity_exception);

        // Either extra is null if the activity was started some other way than through
        // startActivity(Context, Throwable).
        exceptionText = getIntent().getStringExtra("EXCEPTION");
        stackTrace = getIntent().getStringExtra("STACKTRACE");

        findViewById(R.id.btn_report).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
