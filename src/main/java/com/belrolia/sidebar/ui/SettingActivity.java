/*
 * Preference screen that binds click handlers for the about, uninstall, premium, open-bar, guide,
 * backup and restore entries, and pushes numbered commands to SidebarService when settings change
 * or the screen pauses and resumes. onCreate must inflate the preferences before bindPreferences
 * looks them up and loads the shared AppPreferences that later handlers read. The open-bar dialog
 * edits the openBarFlags working copy and writes it back only on OK, refusing an empty mask.
 * Backup runs on a background task that copies the app database into a timestamped file under
 * getBackupDir, then writes the current preference values into that copy.
 */
package com.belrolia.sidebar.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.about.About;
import com.belrolia.sidebar.LicenseHelper;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.BarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.StoreLauncher;
import com.belrolia.sidebar.util.ThemeHelper;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.model.action.ui.ActionHandler;
import com.belrolia.sidebar.service.SidebarService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SettingActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Lets anonymous listeners and the background task reach the activity as a Context without
     * qualifying this.
     */
    private final Context context = this;

    /**
     * Shared preference accessor, null until bindPreferences runs in onCreate; the dialog, backup
     * and open-bar handlers read or write settings through it.
     */
    private AppPreferences settings;

    /**
     * Only builds the path of a SideBar folder at the external storage root; backupSettings
     * creates the folder when it is missing.
     */
    public static File getBackupDir() {
        File exstorage = Environment.getExternalStorageDirectory();
        return new File(exstorage, "SideBar");
    }

    private void showUninstallDialog(final Context context) {
        // OK sits on the negative button and deactivates device admin before starting the
        // uninstall; Cancel sits on the neutral button and only dismisses.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.uninstall))
                .setMessage(context.getString(R.string.uninstall_title))
                .setNegativeButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Device admin exists only above API level 7, and an active admin
                                // blocks uninstalling its own package, so it is deactivated first.
                                if (Build.VERSION.SDK_INT > 7) {
                                    ActionHandler.DeviceAdmin devAdmin = ActionHandler.DeviceAdmin
                                            .getInstance(context);
                                    if (devAdmin.isAdminActive()) {
                                        devAdmin.removeAdmin();
                                    }
                                }
                                SidebarHelper.uninstallPackage(context,
                                        context.getPackageName());

                            }
                        }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        alertDialog.show();
    }

    /**
     * Copies all of src into dst in one channel transfer from offset 0 up to src's size;
     * FileOutputStream truncates an existing dst first.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        outChannel.transferFrom(inChannel, 0, inChannel.size());
        inChannel.close();
        outChannel.close();
    }
    
    /**
     * Writes the current preference values as strings into the database at backupName, so a backup
     * file carries the settings along with the bar data. The second argument differs by the
     * getter's kind: 2 for the boolean getters, 1 or 3 for the others, and 0 for the values
     * stored as strings (notification icon, dimming value).
     */
    private void exportSettings(String backupName) {
        // Opens the backup copy by path rather than the live database, so the exported values land
        // only in the backup file.
        BarDatabase db = BarDatabase.open(context, backupName);
        db.putPreference(context.getString(R.string.key_notification_icon), 0, "" + settings.getNotificationIcon());
        db.putPreference(context.getString(R.string.key_show_bar_hover_indicator), 2, "" + settings.isShowBarHoverIndicator());
        db.putPreference(context.getString(R.string.key_show_side_bar), 2, "" + settings.isShowSideBar());
        db.putPreference(context.getString(R.string.key_sidebar_position), 1, "" + settings.getSidebarPosition());
        db.putPreference(context.getString(R.string.key_show_persistent_notification), 2, "" + settings.isShowPersistentNotification());
        db.putPreference(context.getString(R.string.key_position_sidebar), 3, "" + settings.getPositionSidebar());
        db.putPreference(context.getString(R.string.key_load_data_default), 2, "" + settings.isLoadDataDefault());
        db.putPreference(context.getString(R.string.key_show_persistent_notification), 2, "" + settings.isShowPersistentNotification());
        db.putPreference(context.getString(R.string.key_dimming_value), 0, "" + settings.getDimmingValue());
        db.putPreference(context.getString(R.string.key_way_to_open_bar), 1, "" + settings.getWayToOpenBar());
        db.putPreference(context.getString(R.string.key_hide_on_lockscreen), 2, "" + settings.isHideOnLockscreen());
        db.putPreference(context.getString(R.string.key_width_collapse_sidebar), 1, "" + settings.getCollapseWidth());
        db.putPreference(context.getString(R.string.key_hiding_on_lockscreen), 2, "" + settings.isHidingOnLockscreen());
        db.putPreference(context.getString(R.string.key_dimming), 2, "" + settings.isDimming());
        db.close();
    }

    /**
     * Sends command 4 with the boolean under key ac through sendSidebarUpdate; the
     * lockscreen-hiding change handler calls it with true.
     */
    private void sendAutoCollapse(boolean ac) {
        Bundle data = new Bundle();
        data.putInt("cmd", 4);
        data.putBoolean("ac", ac);
        SidebarService.sendSidebarUpdate(this, data);
    }

    /**
     * Every key looked up here must exist in R.xml.settings, since findPreference returns null for
     * a missing key and the listener call on it would throw.
     */
    private void bindPreferences() {
        findPreference("pref_premium").setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_author)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_uninstall)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_to_open_bar)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_user_guide)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_backup)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_restore)).setOnPreferenceClickListener(this);
        
        // Loaded last, yet before any change callback can fire, because onCreate registers the
        // change listener only after this method returns.
        settings = AppPreferences.getInstance(this);
    }
    
    private void backupSettings() {
        // The progress dialog shows on the UI thread before the work starts and closes in
        // onPostExecute; the result string is the backup path, or empty on failure.
        new AsyncTask<Void, Void, String>() {
            private ProgressDialog progressDialog;
            @Override
            protected String doInBackground(Void... params) {
                String backupName = "";
                String state = Environment.getExternalStorageState();
                // Without mounted external storage nothing is written, and the empty name makes
                // onPostExecute show the sdcard error.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File backupDir = SettingActivity.getBackupDir();
                    if (!backupDir.isDirectory()) {
                        backupDir.mkdirs();
                    }
                    // Checked again after mkdirs because mkdirs reports failure only through its
                    // return value; a missing folder also ends in the error toast.
                    if (!backupDir.isDirectory()) {
                        return "";
                    }
                    try {
                        // The file name is the current epoch milliseconds plus .sidebar; for
                        // example, 123456789 gives SideBar/123456789.sidebar.
                        File backFile = new File(backupDir, System.currentTimeMillis()
                                + ".sidebar");
                        File db = context.getDatabasePath("sidebar.db");
                        // The copy must come before exportSettings, which opens the copied file
                        // and adds preference rows; copying afterwards would overwrite them.
                        copyFile(db, backFile);
                        exportSettings(backFile.getAbsolutePath());
                        // Set only after both steps succeed, so any throwable leaves the name
                        // empty and the failure toast is shown.
                        backupName = backFile.getAbsolutePath();
                    } catch (Throwable t) {
                    }
                } else {
                    return backupName;
                }
                return backupName;

            }
            
            @Override
            protected void onPostExecute(String result) {
                // Errors while dismissing are swallowed so that the result toast still appears.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Throwable t) {
                }
                if (!TextUtils.isEmpty(result)) {
                    Toast.makeText(context,
                            context.getString(R.string.backup_save_, result),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.backup_sdcard_error),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(SettingActivity.this);
                // Not cancelable, so the wait dialog stays up until the copy and export finish.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.Please_wait));
                progressDialog.show();
            }
            
        }.execute();
    }

    private void showOpenBarDialog() {
        // Each time the dialog opens, the working copy restarts from the saved mask, which
        // discards toggles left over from a cancelled dialog.
        openBarFlags = settings.getWayToOpenBar();
        // Checked state of the four items in list order: scroll, fling, long press, double tap.
        boolean[] flags = {
                (openBarFlags & BarModel.FLAG_SCROLL) != 0,
                (openBarFlags & BarModel.FLAG_FLING) != 0,
                (openBarFlags & BarModel.FLAG_LONG_PRESS) != 0,
                (openBarFlags & BarModel.FLAG_DOUBLE_TAP) != 0,
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.how_to_open_bar)
                .setMultiChoiceItems(R.array.open_bar_entries, flags,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which, boolean isChecked) {
                                // The item index becomes one bit, 2 raised to which, so index 0
                                // gives 1 and index 3 gives 8; this matches the checked states
                                // above only while the four BarModel flags are those bits in the
                                // same order.
                                int flag = (int) Math.pow(2, which);
                                toggleOpenBarFlag(flag);
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only OK stores the mask; Cancel just dismisses and leaves
                                // openBarFlags stale until the next open reloads it.
                                applyOpenBarFlags();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }
    
    /**
     * Bitmask being edited in the open-bar dialog; it stays separate from the saved value until
     * applyOpenBarFlags stores it.
     */
    private int openBarFlags;
    
    protected void toggleOpenBarFlag(int flag) {
        // XOR flips one bit per tap, so two taps on the same item cancel out; for example, 5 ^ 4
        // gives 1, then 1 ^ 4 gives 5 again.
        openBarFlags = openBarFlags ^ flag;
    }
    
    protected void applyOpenBarFlags() {
        // A zero mask would leave no way to open the bar, so it is refused with a toast and the
        // working copy is reset; for example, a saved mask of 3 with both items unchecked stays 3.
        if (openBarFlags == 0) {
            Toast.makeText(this, R.string.open_method_error, Toast.LENGTH_SHORT).show();
            openBarFlags = settings.getWayToOpenBar();
        } else {
            settings.setWayToOpenBar(openBarFlags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated here, before bindPreferences, whose findPreference calls
        // need them.
        addPreferencesFromResource(R.xml.settings);
        ThemeHelper.applyTheme(this);
        bindPreferences();
        // From here on, every preference change routes to onSharedPreferenceChanged, which turns
        // keys into service commands.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Command 2 goes to the service each time the screen pauses, paired with command 1 sent
        // from onResume.
        SidebarService.sendCommand(this, 2);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys are compared against string resources, except the premium entry, whose key is the
        // literal pref_premium; unmatched keys do nothing.
        String key = preference.getKey();
        if (getString(R.string.key_author).equals(key)) {
            About.start(context, SideBarApp.isFreeVersion(context));
        } else if (getString(R.string.key_uninstall).equals(key)) {
            showUninstallDialog(this);
        } else if ("pref_premium".equals(key)) {
            startActivity(new Intent(this, BillingActivity.class));
        } else if (getString(R.string.key_to_open_bar).equals(key)) {
            showOpenBarDialog();
        } else if (getString(R.string.key_backup).equals(key)) {
            backupSettings();
        } else if (getString(R.string.key_restore).equals(key)) {
            startActivity(new Intent(context, RestoreActivity.class));
        } else if (getString(R.string.key_user_guide).equals(key)) {
            StoreLauncher.openUrlResource(this, R.string.support_url);
        }
        // Returning false leaves the click unconsumed, so the framework's default handling for the
        // preference still runs.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SidebarService.sendCommand(this, 1);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Keys are grouped by command: 11 for notification and position, 4 for dimming, hover
        // indicator, open method and keyboard hiding, and 15 for full height; keys not listed send
        // nothing.
        if (getString(R.string.key_show_persistent_notification).equals(key)) {
            SidebarService.sendCommand(this, 11);
        } else if (getString(R.string.key_notification_icon).equals(key)) {
            SidebarService.sendCommand(this, 11);
        } else if (getString(R.string.key_sidebar_position).equals(key)) {
            SidebarService.sendCommand(this, 11);
        } else if (getString(R.string.key_hide_on_lockscreen).equals(key)) {
            // Lockscreen hiding sends auto-collapse on and command 10 at once, then posts command
            // 1 after 1000 ms on a Handler bound to this thread, so command 10 is sent first.
            sendAutoCollapse(true);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    SidebarService.sendCommand(SettingActivity.this, 1);

                }
            }, 1000);
            SidebarService.sendCommand(this, 10);
        } else if (getString(R.string.key_dimming).equals(key)) {
            SidebarService.sendCommand(this, 4);
        } else if (getString(R.string.key_dimming_value).equals(key)) {
            SidebarService.sendCommand(this, 4);
        } else if (getString(R.string.key_show_bar_hover_indicator).equals(key)) {
            SidebarService.sendCommand(this, 4);
        } else if (getString(R.string.key_way_to_open_bar).equals(key)) {
            SidebarService.sendCommand(this, 4);
        } else if (getString(R.string.key_hide_side_bar_when_keyboard_on).equals(key)) {
            SidebarService.sendCommand(this, 4);
        } else if (getString(R.string.key_show_full_height_bar).equals(key)) {
            SidebarService.sendCommand(this, 15);
        }
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        LicenseHelper.checkLicenseOnStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LicenseHelper.checkLicenseOnResume(this);
    }
}
