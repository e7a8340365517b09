/*
 * Shows a list of other apps from a remote JSON feed, with a banner for one of them, and opens the
 * chosen app. onCreateView checks the network once, then updateBannerVisibility either fetches
 * fresh data through FetchAppsTask or reads the JSON saved in the activity preferences. Both paths
 * parse with parseAppData into the shared appData field and end in showApps, which shuffles the
 * entries, binds AppListAdapter and posts message 0 so the handler picks the banner app. Row icons
 * and the banner image go through loadImageInto, which uses the memory cache or starts an
 * ImageLoadTask that reads the disk cache file or downloads into it. A tap on a row, the banner or
 * the title leads to openAppEntry.
 */
package com.mivavan.about.ourapps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivavan.app.BaseApplication;
import com.belrolia.sidebar.R;
import com.mivavan.about.IntentLauncher;
import com.mivavan.util.AsyncTaskBase;
import com.mivavan.util.DiskCache;
import com.mivavan.util.MemoryCache;
import com.mivavan.util.PrefUtils;

public class OurAppsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private DiskCache diskCache;
    private AppData appData;
    private ListView listView;
    private ProgressBar emptyView;
    private TextView titleView;
    private ImageView bannerView;
    private ProgressBar loadingBar;
    private View bannerLayout;
    /**
     * Position in appData.apps of the app in the banner. -1 means none is shown yet, so the
     * handler's search starts at index 0.
     */
    int currentIndex = -1;

    /**
     * The app whose banner and description are shown; onClick opens this entry.
     */
    private AppEntry selectedApp = null;
    /**
     * Read once in onCreateView; false hides the banner layout and skips all loading.
     */
    boolean hasNetwork = false;
    MemoryCache memoryCache = new MemoryCache();
    // Urls being downloaded, so a row bound again meanwhile starts no second download.
    private final HashSet<String> loadingUrls = new HashSet<String>();
    /**
     * Smallest side, in pixels, that decodeSampledBitmap keeps while halving; onCreateView
     * replaces it with R.integer.size_limit when that resource exists.
     */
    private int sizeLimit = 100;

    // Shows the next app after the current one that has a banner
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Search from the slot after the current one, wrapping with the modulo. With 3
                    // entries, currentIndex 0 and a banner only on entry 2, index 1 is skipped and
                    // nextIndex becomes 2.
                    int nextIndex = currentIndex + 1;
                    ArrayList<AppEntry> list = appData.apps;
                    if (list == null || list.size() == 0) return;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        int index = (nextIndex + i) % size;
                        AppEntry entry = list.get(index);
                        if (!TextUtils.isEmpty(entry.bannerUrl)) {
                            nextIndex = index;
                            selectedApp = entry;
                            break;
                        }
                    }
                    // If the only entry with a banner is the current one, the search wraps back to
                    // currentIndex and the view is left unchanged; with no banner found yet,
                    // selectedApp stays null and nothing is shown.
                    if (nextIndex != currentIndex && selectedApp != null) {
                        currentIndex = nextIndex;
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(selectedApp.description);
                        loadAppImage(selectedApp, bannerView, loadingBar, true);
                    }
            }
        }
    };

    /**
     * Decodes in two passes. The first reads only the bounds to choose a power-of-two sample size,
     * and the second decodes at that size. A missing or unreadable file lands in the catch and
     * yields null, which downloadBitmap treats as a cache miss.
     */
    private Bitmap decodeSampledBitmap(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream is = new FileInputStream(file);
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            // Raw height and width of image
            final int width = options.outWidth;
            final int height = options.outHeight;
            int inSampleSize = 1;
            int lwidth = width, lheight = height;
            // Halves while both halves stay at or above sizeLimit. For 800x600 with limit 100:
            // 400x300 gives sample 2, then 200x150 gives sample 4, and 100x75 fails because 75 <
            // 100, so the image decodes at 200x150. Bounds of -1 from a failed decode stop the
            // loop at once, leaving sample 1.
            while (!(lwidth / 2 < sizeLimit || lheight / 2 < sizeLimit)) {
                lwidth = lwidth / 2;
                lheight = lheight / 2;
                inSampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            is = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads one image URL off the main thread, stores it in the memory cache, then shows it on the
     * view it was started for.
     */
    public class ImageLoadTask extends AsyncTaskBase<String, Void, Bitmap> {

        private ImageView banner;
        private ProgressBar progress;
        private Object tag;

        public ImageLoadTask(ImageView banner, ProgressBar progress) {
            this.banner = banner;
            this.progress = progress;
            // The tag was set to the URL by loadImageInto just before this task was built, so it
            // records which image this view was asked for.
            this.tag = banner.getTag();
        }

        protected Bitmap loadBitmap(String... params) {
            String url = params[0];
            Bitmap bitmap = downloadBitmap(url);
            // Runs on the background thread, so the bitmap is in the memory cache before
            // onPostExecute runs.
            cacheBitmap(String.valueOf(url), bitmap);
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            try {
                // A recycled list row may have been rebound to another URL meanwhile; the result
                // is then dropped so it does not overwrite the newer image.
                if (tag != null && !tag.equals(banner.getTag())) return;
                if (bitmap != null) {
                    banner.setImageBitmap(bitmap);
                }
                progress.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
            } catch (Throwable e) {
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The tag is the URL, so this frees the entry added in loadImageInto. It runs even
            // when the bitmap is null, letting a later bind retry a failed download.
            loadingUrls.remove(tag);
            showBitmap(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An entry with a package name is launched when installed, otherwise its market listing is
     * opened. An entry without one opens its openUrl. A null entry, such as a click before any
     * banner is chosen, does nothing.
     */
    private void openAppEntry(AppEntry entry){
        if (entry != null){
            if (!TextUtils.isEmpty(entry.packageName)) {
                if (isPackageInstalled(entry.packageName)) {
                    // getLaunchIntentForPackage can return null for a package that has no launcher
                    // activity, so the start is skipped in that case.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(entry.packageName);
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    IntentLauncher.openMarketListing(getActivity(), entry.packageName);
                }
            } else {
                IntentLauncher.openUrl(getActivity(), entry.openUrl);
            }

        }
    }

    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int len;

            // Copies until read returns -1. Any exception ends the copy and is passed on to the
            // caller unchecked.
            while (true) {
                len = is.read(buffer, 0, 1024);
                if (len != -1) {
                    os.write(buffer, 0, len);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Below the level given by BaseApplication.isMarshmallow, every permission counts as granted.
     * Above it, a null context or an empty name gives false, and otherwise the runtime grant
     * decides.
     */
    public static boolean hasPermission(Context context, String name) {
        if (!BaseApplication.isMarshmallow) return true;
        return !(context == null || TextUtils.isEmpty(name)) && ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Never returns null. A null string, or JSON that fails partway, gives an AppData whose apps
     * is null, because the list is only assigned after every entry has parsed. resCode and message
     * may already be set at that point. Each listed key must be present, or the whole list is
     * dropped.
     */
    public static AppData parseAppData(Context packageContext, String str) {
        AppData appData = new AppData();
        ArrayList<AppEntry> appEntries = new ArrayList<AppEntry>();
        if (str != null) try {
            JSONObject jSONObject = new JSONObject(str);
            appData.resCode = Integer.valueOf(jSONObject.getString("rescode"));
            appData.message = jSONObject.getString("msg");
            JSONObject dataObj = jSONObject.getJSONObject("data");
            appData.expirationTime = dataObj.getInt("expiration_time");
            JSONArray array = dataObj.getJSONArray("apps");
            for (int i = 0; i < array.length(); i++) {
                JSONObject appObj = array.getJSONObject(i);
                // The host app's own package, compared without case, is left out of the list.
                if (appObj.getString("pkg").equalsIgnoreCase(packageContext.getPackageName()))
                    continue;
                AppEntry appEntry = new AppEntry();
                appEntry.description = appObj.getString("desc");
                appEntry.title = appObj.getString("title");
                appEntry.packageName = appObj.getString("pkg");
                appEntry.iconUrl = appObj.getString("iurl");
                appEntry.openUrl = appObj.getString("ocurl");
                appEntry.bannerUrl = appObj.getString("burl");
                appEntries.add(appEntry);
            }
            appData.apps = appEntries;
        } catch (JSONException e) {
        }

        return appData;
    }

    /**
     * The stored expiry defaults to 0, so the first visit always fetches. Later visits reuse the
     * saved JSON until the current time passes the stored value.
     */
    private void updateBannerVisibility(){
        if (hasNetwork) {
            bannerLayout.setVisibility(View.VISIBLE);
            long expTime = PrefUtils.getLong3(getActivity(), "EXP_TIME_KEY", 0L);
            if (expTime < Calendar.getInstance().getTimeInMillis()) {
                fetchAppData();
            } else {
                loadCachedData();
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void loadCachedData() {
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String jsonStr = prefs.getString("OUR_APP_DATA_KEY", "");
        // Nothing saved yet means a network fetch instead.
        if (jsonStr == null || jsonStr.equals("")) {
            fetchAppData();
            return;
        }
        appData = parseAppData(getActivity(), jsonStr);
        if (appData != null && appData.apps != null) {
            showApps();
        }
    }

    /**
     * Tries the disk cache file for the URL first, and only on a failed decode downloads into that
     * same file and decodes again. Returns null when both fail. An OutOfMemoryError also empties
     * the memory cache to free bitmaps.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            File cache = diskCache.fileFor(url);
            bitmap = decodeSampledBitmap(cache);
            if (bitmap == null) {
                URL url2 = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                // Connecting may take at most 3 seconds and each read at most 30 seconds; a
                // timeout throws and is caught below, giving null.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                try {
                    InputStream is = connection.getInputStream();
                    try {
                        OutputStream os = new FileOutputStream(cache);
                        boolean copied = false;
                        try {
                            copyStream(is, os);
                            copied = true;
                        } finally {
                            os.close();
                            // A partial file is not kept in the disk cache.
                            if (!copied) cache.delete();
                        }
                    } finally {
                        is.close();
                    }
                } finally {
                    connection.disconnect();
                }
                bitmap = decodeSampledBitmap(cache);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof OutOfMemoryError){
                memoryCache.clear();
            }
        }
        return bitmap;
    }

    private void fetchAppData(){
        FetchAppsTask fetch = new FetchAppsTask();
        fetch.setListener(new FetchListener());
        fetch.executeParallel();
    }

    /**
     * Shuffles appData.apps in place, so list order and banner order change on each call. The
     * adapter holds the same list, and the handler's search runs over this shuffled order.
     */
    private void showApps(){
        long seed = System.nanoTime();
        Collections.shuffle(appData.apps, new Random(seed));
        AppListAdapter appListAdapter = new AppListAdapter(appData.apps, getActivity());
        listView.setAdapter(appListAdapter);
        scheduleBannerRotation();
    }

    private void scheduleBannerRotation(){
        // Posts to the main thread. The handler then picks the first entry with a banner after
        // currentIndex.
        handler.sendEmptyMessage(0);
    }

    /**
     * Empties both image caches; called from onDestroy.
     */
    public void release() {
        try {
            memoryCache.clear();
            diskCache.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loadAppImage(AppEntry appEntry, final ImageView banner, final ProgressBar progress, boolean big){
        // big selects the banner image; otherwise the icon is used. loadImageInto shows a cached
        // bitmap and starts at most one download for each url, so a recycled row, an evicted
        // image and a failed load are all served by it.
        loadImageInto(big ? appEntry.bannerUrl : appEntry.iconUrl, banner, progress);
    }

    /**
     * The first bitmap stored for a key is kept; a later one for the same key is not put.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            Bitmap b = getCachedBitmap(key);
            if (b == null) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public void loadImageInto(String url, final ImageView banner, final ProgressBar progress){
        banner.setTag(url);
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            banner.setImageBitmap(bitmap);
            progress.setVisibility(View.GONE);
        } else {
            banner.setImageBitmap(null);
            // add returns false while the URL is already loading, so no second task starts. A row
            // bound in that state shows no image until it is bound again after the load. If
            // executeParallel returns null, the mark is removed so a later bind can try again.
            if (loadingUrls.add(url) && new ImageLoadTask(banner, progress).executeParallel(url) == null)
                loadingUrls.remove(url);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that
     * exception is the answer here.
     */
    public boolean isPackageInstalled(String pkg) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public Bitmap getCachedBitmap(String iconUrl) {
        return memoryCache.get(iconUrl);
    }

    /**
     * Sends a PUT with an empty form body and returns the response body, or null for any status
     * other than 200. IOExceptions reach the caller. Lines are joined without separators, since
     * readLine strips them, which is harmless for JSON.
     */
    String sendPutRequest(String str) throws IOException {
        HttpURLConnection urlConnection = null;
        StringBuilder sb = new StringBuilder();
        URL url = new URL(str);
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", "0");
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                sb.append(line);
            }
            reader.close();
            urlConnection.disconnect();
            return sb.toString();
        } catch (IOException e) {
            throw e;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public void onClick(View v) {
        openAppEntry(selectedApp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Network state is checked only here, so connecting later has no effect until the view is
        // created again.
        hasNetwork = isNetworkAvailable(getActivity());
        diskCache = new DiskCache(getActivity());

        View view = inflater.inflate(R.layout.lib_fragment_ourapps, container, false);

        // Shown by the ListView while its adapter is empty or unset, so it spins until showApps
        // binds data. Without a network it keeps spinning.
        emptyView = (ProgressBar) view.findViewById(R.id.text_empty_view);
        listView = (ListView) view.findViewById(R.id.lv_ourapps);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        bannerLayout = view.findViewById(R.id.layout_banner);
        bannerView = (ImageView) view.findViewById(R.id.img_banner);
        titleView = (TextView) view.findViewById(R.id.text_title);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_waiting);
        bannerView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        // Keeps the default 100 when the resource is absent.
        try {
            sizeLimit = getResources().getInteger(R.integer.size_limit);
        } catch (Resources.NotFoundException e) {
        }
        updateBannerVisibility();

        return view;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any failure, such as no adapter yet, is ignored so a tap never crashes the screen.
        try {
            AppEntry appEntry = (AppEntry) listView.getAdapter().getItem(position);
            openAppEntry(appEntry);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is matched here. On a grant of write storage, the disk cache is rebuilt
        // and loading runs again.
        if (requestCode == 100) {
            if (hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                diskCache = new DiskCache(getActivity());
                updateBannerVisibility();
            }
        }
    }

    class AppListAdapter extends BaseAdapter {
        private ArrayList<AppEntry> apps;
        private Context context;

        public AppListAdapter(ArrayList<AppEntry> apps, Context context) {
            this.apps = apps;
            this.context = context;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder and rebinds text and icon. The description
         * is rendered as HTML, and the icon goes through loadAppImage with big false.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;

            final AppEntry appEntry = apps.get(position);

            if (convertView == null) {
                vi = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lib_row_ourapp,
                        null);
                holder = new ViewHolder();
                holder.icon = (ImageView) vi.findViewById(R.id.img_app_icon);
                holder.name = (TextView) vi.findViewById(R.id.tv_app_name);
                holder.desc = (TextView) vi.findViewById(R.id.tv_app_desc);
                holder.progressBar = (ProgressBar) vi.findViewById(R.id.pb_waiting);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.name.setText(appEntry.title);
            holder.desc.setText(Html.fromHtml(appEntry.description));

            loadAppImage(appEntry, holder.icon, holder.progressBar, false);

            return vi;
        }

        public class ViewHolder {
            ImageView icon;
            TextView name;
            TextView desc;
            ProgressBar progressBar;
        }
    }
    
    /**
     * Fetches the feed in the background, sets the fragment's appData and saves the raw JSON and
     * expiry for loadCachedData. The result is passed to the listener on the main thread.
     */
    private class FetchAppsTask extends AsyncTaskBase<Void, Void, AppData> {

        protected AppData fetchInBackground(Void... params) {
            AppData appData = null;
            try {
                String value = sendPutRequest("https://m.vendor.example/adapi");
                if (value != null) {
                    // The fragment's shared field is set from the background thread; showApps
                    // later reads it on the main thread through the listener.
                    OurAppsFragment.this.appData = parseAppData(getActivity(), value);
                    appData = OurAppsFragment.this.appData;
                    // Only resCode 0 is saved. Another code such as 2 with a list is still shown
                    // by deliverResult, but it is fetched again on the next visit.
                    if (appData != null && appData.resCode == 0) {
                        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putString("OUR_APP_DATA_KEY", value.toString()).apply();
                        // expirationTime from the feed is added as is to the current time in
                        // milliseconds to give the stored expiry.
                        PrefUtils.putLong2(getActivity(), "EXP_TIME_KEY", Calendar.getInstance().getTimeInMillis() + appData.expirationTime);
                    }
                }
            } catch (Exception e) {
            }
            return appData;
        }

        protected void deliverResult(AppData appData) {
            // A failed request, a missing app list or resCode 1 all go to onStarted, which does
            // nothing, so the list stays empty with its spinner.
            if (appData == null || appData.apps == null || appData.resCode == 1) {
                if (listener != null) listener.onStarted();
            } else {
                if (listener != null) listener.onResult(appData);
                super.onPostExecute(appData);
            }
        }

        @Override
        protected AppData doInBackground(Void... params) {
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(AppData appData) {
            deliverResult(appData);
        }

    }

    /**
     * Main-thread callback for FetchAppsTask; onResult shows the apps from the fragment's appData.
     */
    class FetchListener implements AsyncTaskBase.Listener<AppData>{

        @Override
        public void onStarted() {

        }

        @Override
        public void onResult(AppData response) {
            showApps();
        }
    }

    /**
     * Parsed feed. resCode 0 marks data worth saving, and 1 marks data that is not shown.
     */
    public static class AppData {
        public String message;
        public int resCode;
        /**
         * Read from expiration_time; FetchAppsTask adds it to the current millis to get the stored
         * expiry.
         */
        public int expirationTime;
        public ArrayList<AppEntry> apps;
    }

    /**
     * One app from the feed. A non-empty packageName takes precedence over openUrl in
     * openAppEntry, and only entries with a bannerUrl can appear in the banner.
     */
    public static class AppEntry {
        public String title;
        public String description;
        public String packageName;
        public String openUrl;
        public String iconUrl;
        public String bannerUrl;

        public Bitmap iconBitmap = null;
    }

}
