/*
 * Lists .sidebar backup files and restores the one the user picks, replacing the current bars.
 * loadBackupFiles scans on a background thread. The thread publishes each path, and
 * onProgressUpdate adds it on the main thread to filePaths, the list behind FileListAdapter.
 * Tapping a row selects it, a long press offers deletion, and OK runs restoreBackup. restoreBackup
 * reads everything from the backup database first, then clears and refills SidebarDatabase.
 * Afterwards it asks SidebarService to reload and relaunches the app's launch activity. The
 * cancelled flag, set by OK or Cancel, stops a scan still in progress.
 */
package com.belrolia.sidebar.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.BarDatabase;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.ThemeHelper;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RestoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Backing list of the adapter. Only main-thread callbacks add or remove entries.
     */
    private final List<String> filePaths = new ArrayList<String>();
    private ListView listView;
    private FileListAdapter adapter;
    /**
     * Read by the scan loops on the background thread to stop early.
     */
    private boolean cancelled = false;

    private void loadBackupFiles(final Context context) {
        // Resource ids of 0 are accepted because getView inflates its own row layout.
        adapter = new FileListAdapter(context, 0, 0, filePaths);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                setProgressBarVisibility(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                File backupDir = SettingActivity.getBackupDir();
                try {
                    // Only the top level of the backup directory is listed. A failure there is
                    // caught so the external storage scan still runs.
                    scanFlat(backupDir);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                File externalDir = Environment.getExternalStorageDirectory();
                // Recursive walk of all external storage. If it reaches the backup directory
                // again, onProgressUpdate drops the repeated paths.
                scanDirectory(externalDir);
                return null;
            }

            @Override
            protected void onPostExecute(final Void r) {
                try {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    setProgressBarVisibility(false);
                } catch (Throwable t) {

                }
            }

            @Override
            protected void onProgressUpdate(String[] values) {
                if (values.length > 0) {
                    // The contains check keeps each path once when both scans find the same file.
                    if (!filePaths.contains(values[0])) {
                        filePaths.add(values[0]);
                    }
                    adapter.notifyDataSetChanged();
                }
                super.onProgressUpdate(values);
            }

            private void scanFlat(File f) {
                if (f != null) {
                    File[] listFiles = f.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.getName().endsWith(".sidebar");
                        }
                    });
                    if (listFiles != null && listFiles.length > 0) {
                        for (File file : listFiles) {
                            // Cancelling stops the scan at the next file.
                            if (cancelled) return;
                            String filePath = file.getPath();
                            // Only readable regular files are offered from the backup directory;
                            // the recursive scan makes no readability check.
                            if (file.isFile() && file.canRead()) {
                                publishProgress(filePath);
                            }
                        }
                    }

                }
            }

            private void scanDirectory(File f) {
                if (f != null) {
                    if (f.isDirectory()) {
                        File[] listFiles = f.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                // Directories pass the filter so the recursion can descend; other
                                // files need the .sidebar suffix.
                                return file != null && (file.isDirectory() || file.getName().endsWith(".sidebar"));
                            }
                        });
                        // listFiles returns null for unreadable directories, which are skipped.
                        if (listFiles != null) {
                            for (File file : listFiles) {
                                if (cancelled) return;
                                scanDirectory(file);
                            }
                        }
                    } else {
                        String n = f.getName();
                        String filePath = f.getPath();
                        if (n.endsWith(".sidebar")) {
                            publishProgress(filePath);
                        }
                    }
                }
            }

        }.execute();
    }

    private void confirmDelete(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_file_title).setMessage(R.string.confirmation_delete_file).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    File f = new File(path);
                    f.delete();
                    filePaths.remove(path);
                    adapter.notifyDataSetChanged();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                dialog.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void restoreBackup(final String backupPath, final Context context)  {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog p;

            @Override
            protected void onPreExecute() {
                p = new ProgressDialog(RestoreActivity.this);
                // Not cancellable, so the dialog stays until onPostExecute dismisses it after the
                // restore finishes.
                p.setCancelable(false);
                p.setMessage(getString(R.string.Please_wait));
                p.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                SidebarDatabase sidebarDb = SidebarDatabase.getInstance(context);
                BarDatabase barDb = BarDatabase.open(context, backupPath);
                // Bars and their actions are read from the backup before clearAll, so an error
                // while reading leaves the current data untouched.
                ArrayList<BarModel> bars = barDb.getBars();
                // Each bar's actions are looked up in the backup by its backup groupId, before the
                // bar is inserted under its new id.
                ArrayList<ArrayList<SidebarAction>> barActions = new ArrayList<ArrayList<SidebarAction>>();
                for (BarModel bar : bars) {
                    // barActions is filled in the same order as bars, so index i pairs each bar
                    // with its own actions below.
                    barActions.add(barDb.getActions(bar.groupId));
                }
                sidebarDb.clearAll();

                for (int i = 0; i < bars.size(); i++) {
                    // insertBar returns the bar's new id, which the restored actions are attached
                    // to.
                    sidebarDb.insertActionsIfAvailable(barActions.get(i), sidebarDb.insertBar(bars.get(i)), -1L);
                }

                // Preferences stored in the backup are applied after the bars, then the backup
                // database is closed.
                barDb.loadPreferences();
                barDb.close();

                return null;
            }

            @Override
            protected void onPostExecute(final Void r) {
                try {
                    if (p != null && p.isShowing()) {
                        p.dismiss();
                    }
                } catch (Throwable t) {
                }
                // The service reloads the bars so the strips show the restored ones.
                Bundle params = new Bundle();
                params.putInt("cmd", 4);
                params.putBoolean("ac", true);
                SidebarService.sendSidebarUpdate(context, params);
                final Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                        getBaseContext().getPackageName());
                // CLEAR_TOP brings the launch activity to the top with the restored data.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                Toast.makeText(context,R.string.restore_complete,Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.ok_restore) {
            // selectedIndex stays -1 until a row is tapped. The range check rejects that value and
            // any index beyond the current list.
            int index = adapter.getSelectedIndex();
            if (index >= 0 && index < adapter.getCount()) {
                restoreBackup(adapter.getItem(index), this);
                // Stops a backup scan that may still be running.
                cancelled = true;
            } else Toast.makeText(this, R.string.select_file, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.cancle_restore) {
            cancelled = true;
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        ThemeHelper.applyTheme(this);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_restore);
        listView = (ListView) findViewById(R.id.list_view_restore);
        // The empty view is shown while no backup paths have been found.
        listView.setEmptyView(findViewById(R.id.empty_restore));
        findViewById(R.id.ok_restore).setOnClickListener(this);
        findViewById(R.id.cancle_restore).setOnClickListener(this);
        loadBackupFiles(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (adapter != null) {
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (adapter != null) {
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
            confirmDelete(adapter.getItem(position));
        }
        return false;
    }

    /**
     * Shows each backup path as its file's last-modified date, with a radio button marking the
     * single selected row.
     */
    class FileListAdapter extends ArrayAdapter<String> {
        private final LayoutInflater inflater;
        /**
         * Dates are shown in the long date and long time style of the default locale.
         */
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        int selectedIndex = -1;

        public FileListAdapter(final Context context, final int resource,
                               final int textViewResourceId, final List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int p) {
            selectedIndex = p;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A new row is inflated for every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.item_select_restore, null);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
            if (selectedIndex == position) {
                radioButton.setChecked(true);
            } else radioButton.setChecked(false);
            TextView textView = (TextView) view.findViewById(R.id.label_file_restore);
            String path = getItem(position);
            File f = new File(path);
            // File.lastModified returns 0 for a missing file, so such a row shows the epoch date.
            Date date = new Date(f.lastModified());
            textView.setText(dateFormat.format(date));
            return view;
        }

    }
}
