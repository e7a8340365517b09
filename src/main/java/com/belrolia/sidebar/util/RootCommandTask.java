/*
 * Runs shell commands with root in the background. The string array passed to execute is joined
 * with newlines into one RootShell call, whose failure yields a localized message and whose
 * success yields null. The result goes to showResult on the main thread, which closes the progress
 * dialog if one is showing.
 */
package com.belrolia.sidebar.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.rootshell.core.RootShell;

public class RootCommandTask extends AsyncTask {
    private Context context;

    public RootCommandTask(Context context) {
        this.context = context;

        showToast = false;
    }

    private int titleResId;

    private ProgressDialog progressDialog;

    private boolean showProgress = false, showToast;

    protected void showResult(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (showToast && !TextUtils.isEmpty(result))
            Toast.makeText(context, result, Toast.LENGTH_SHORT);
    }

    protected String runCommands(String... params) {
        try {
            RootShell.runCommand(TextUtils.join("\n", params), 20000);
        } catch (Throwable e) {
            return context.getString(R.string.fail_to_run_root_cmd);

        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters must be a String array, as in execute(new String[]{...}); any other array
        // type fails this cast.
        return runCommands((String[]) params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, context.getString(titleResId), null);
        }
    }

    @Override
    protected void onPostExecute(Object res) {
        showResult((String) res);
    }
}
