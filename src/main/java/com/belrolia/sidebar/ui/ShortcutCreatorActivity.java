/*
 * Lets the user pick one of the installed activities that answer ACTION_CREATE_SHORTCUT, and
 * returns the shortcut that creator builds. onCreate loads the candidates into AppShortcutAdapter
 * on a background task, and each row lazily loads its label and icon through the activity's
 * packageManager. Tapping a row starts that creator for result with request code 1;
 * onActivityResult copies its name, icon and target intent into this activity's own OK result and
 * finishes. When the creator supplies only an icon resource, loadIconResource draws it into a
 * bitmap.
 */
package com.belrolia.sidebar.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.util.ParallelAsyncTask;
import com.belrolia.sidebar.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class ShortcutCreatorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Wraps one resolved creator activity; the label and icon load on first use and are cached,
     * and a label that loads empty is tried again on the next call.
     */
    class ShortcutItem {
        private ResolveInfo resolveInfo;
        private CharSequence label;
        private Drawable icon;

        CharSequence getLabel(Context context) {
            if (TextUtils.isEmpty(label)) {
                // Uses the outer activity's packageManager, so this works only after onCreate has
                // set it.
                label = resolveInfo.loadLabel(packageManager);
            }
            return label;
        }

        Drawable getIcon(Context context) {
            if (icon == null) {
                icon = resolveInfo.loadIcon(packageManager);
            }
            return icon;
        }
    }

    class AppShortcutAdapter extends ArrayAdapter<ShortcutItem> {
        /**
         * Own list, filled by the load task, that getView and onItemClick index into; the
         * ArrayAdapter's internal list receives the same items in onPostExecute and drives
         * getCount.
         */
        protected ArrayList<ShortcutItem> items;
        Context context;

        public AppShortcutAdapter(Context context) {
            // Resource ids are 0 because getView inflates its own row layout; the adapter starts
            // empty until the load finishes.
            super(context, 0, 0, new ArrayList<ShortcutItem>());
            this.context = context;
        }

        /**
         * onFinished runs on the UI thread after the rows are added; it may be null, as onCreate
         * passes.
         */
        public void loadShortcutActivities(final Runnable onFinished) {
            ParallelAsyncTask<Void, Void, ArrayList<ShortcutItem>> task = new ParallelAsyncTask<Void, Void, ArrayList<ShortcutItem>>() {

                @Override
                protected ArrayList<ShortcutItem> doInBackground(Void... params) {
                    return loadActivities(params);
                }

                protected ArrayList<ShortcutItem> loadActivities(Void... params) {
                    // Queries every activity matching ACTION_CREATE_SHORTCUT with no flags, kept
                    // in the order returned; an empty answer leaves the list empty.
                    Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    Context context = getContext();
                    PackageManager pm = context.getPackageManager();
                    List<ResolveInfo> shortcutActivities = pm.queryIntentActivities(shortcutIntent, 0);
                    for (ResolveInfo resolveInfo : shortcutActivities) {
                        ShortcutItem item = new ShortcutItem();
                        item.resolveInfo = resolveInfo;
                        items.add(item);
                    }
                    return items;
                }

                @Override
                protected void onPreExecute() {
                    // A fresh list is created on the UI thread before the background fill, so a
                    // load replaces items rather than appending to them.
                    items = new ArrayList<ShortcutItem>();
                }

                @Override
                protected void onPostExecute(ArrayList<ShortcutItem> result) {
                    onLoaded(result);
                }

                protected void onLoaded(ArrayList<ShortcutItem> result) {
                    for (ShortcutItem item : result) {
                        // Rows appear only now, as each item enters the adapter's own list; until
                        // then getCount stays 0 and getView is never asked for a row.
                        add(item);
                    }
                    shortcutAdapter.notifyDataSetChanged();
                    if (onFinished != null) {
                        onFinished.run();
                    }
                }
            };
            task.executeParallel();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored as their tag, which skips the findViewById
            // lookups on each bind.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated with a null parent, so the row root's layout params are not resolved
                // against the list.
                view = inflater.inflate(R.layout.item_shortcut_creator, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            if (position >= 0 || position < items.size()) {
                ShortcutItem item = items.get(position);
                if (item != null) {
                    holder.labelView.setText(item.getLabel(context));
                    holder.iconView.setImageDrawable(item.getIcon(context));
                }
            }

            return view;
        }
    }

    /**
     * Caches the icon and label views of one row, so they are looked up once per inflated row.
     */
    class ViewHolder {
        ImageView iconView;
        TextView labelView;

        public ViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.icon);
            labelView = (TextView) convertView.findViewById(R.id.label);
        }
    }

    private ListView listView;
    private AppShortcutAdapter shortcutAdapter;
    /**
     * Set in onCreate before the list is shown; the ShortcutItem getters and loadIconResource
     * depend on it.
     */
    private PackageManager packageManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one onItemClick uses; a cancelled creator leaves this screen
        // open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            Bitmap bitmap = (Bitmap) extra;
            // When no bitmap came back, a resource icon is tried; the bitmap can still end up null
            // and is passed on that way.
            if (bitmap == null) {
                bitmap = loadIconResource(data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
            }
            Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // A result without a target intent cannot launch anything, so the screen stays open
            // with an error toast instead of returning.
            if (intent == null) {
                Toast.makeText(this, R.string.error_invalid_shortcut, Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent i = new Intent();
                i.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                i.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                // The caller receives three extras: the name, the bitmap icon and the target
                // intent.
                setResult(Activity.RESULT_OK, i);
                finish();
            }

        }
    }

    /** The icon a creator names as a resource, drawn into a bitmap; null when it cannot be loaded. */
    private Bitmap loadIconResource(Parcelable extra) {
        if (!(extra instanceof Intent.ShortcutIconResource))
            return null;
        Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
        try {
            Resources res = packageManager.getResourcesForApplication(iconResource.packageName);
            // getIdentifier with a null type and package needs the fully qualified
            // package:type/name form; an unknown name yields id 0, getDrawable then throws, and
            // the method returns null.
            Drawable icon = res.getDrawable(res.getIdentifier(iconResource.resourceName, null, null));
            // Intrinsic size is -1 for drawables without one, such as a plain color, and
            // createBitmap rejects non-positive sizes, so such icons become 1x1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                    Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_item);
        ThemeHelper.applyTheme(this);
        // Must be set before the adapter binds rows, since item labels and icons load through it.
        packageManager = getPackageManager();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shortcutAdapter = new AppShortcutAdapter(this);
        // The load starts before the list is attached, and rows appear once it finishes.
        shortcutAdapter.loadShortcutActivities(null);
        listView = (ListView) findViewById(R.id.list_string);
        listView.setAdapter(shortcutAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (position >= 0 || position < shortcutAdapter.items.size()) {
            ShortcutItem item = shortcutAdapter.items.get(position);
            if (item != null) {
                try {
                    // An explicit component targets exactly the tapped creator; request code 1
                    // routes its reply to onActivityResult, and any failure to start it is
                    // ignored.
                    Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    shortcutIntent.setComponent(new ComponentName(item.resolveInfo.activityInfo.packageName, 
                    		item.resolveInfo.activityInfo.name));
					startActivityForResult(shortcutIntent, 1);
                } catch (Throwable t) {
                }
            }
        }
    }
}
