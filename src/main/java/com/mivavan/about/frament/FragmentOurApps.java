/*
 * Shows a list of other apps and a rotating banner, built from a JSON response that is either
 * fetched over HTTP or reused from the activity's preferences while a stored expiry time has not
 * passed. onCreateView checks connectivity once and calls loadViewListApp, which picks loadNew
 * (GetOurAppsTask, then AppTaskCallBack calls displayList) or loadLocal (parse the saved string,
 * then displayList). displayList shuffles the entries, fills the ListView through OurAppAdapter
 * and posts a handler message that picks the next entry with a banner URL. Images go through
 * loadBitmap: memory cache first, else a BitmapWorkerTask that reads a disk-cache file or
 * downloads into it and decodes it downsampled. The shared fields ourAppEntry and entry link these
 * steps, and onDestroy empties both caches.
 */
package com.mivavan.about.frament;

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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavan.about.Intents;
import com.mivavan.about.R;
import com.mivavan.util.AsyncTaskCompat;
import com.mivavan.util.Cachefile;
import com.mivavan.util.MemoryCache;
import com.mivavan.util.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

/**
 * Banner image and banner title clicks arrive in onClick; list row clicks arrive in onItemClick.
 */
public class FragmentOurApps extends Fragment implements OnClickListener, OnItemClickListener {

    private ProgressBar mProgressEmpty;
    private ListView lvOurApps;
    private View mLayoutBanner;
    ImageView imgBanner;
    TextView txtBannerName;
    ProgressBar pbWaiting;

    /**
     * -1 means no banner shown yet, so the first search starts at index 0.
     */
    int currentBanner = -1;
    /**
     * Last parsed response; set by GetOurAppsTask on its background thread or by loadLocal, then
     * read by displayList and the banner handler.
     */
    OurAppEntry ourAppEntry;
    /**
     * Entry whose banner is on screen and which onClick launches; it stays null until some entry
     * with a banner URL is found.
     */
    AppEntry entry = null;
    private Cachefile cachefile;
    /**
     * Sampled once when the view is created; it is not refreshed later.
     */
    boolean isInternetConnected = false;
    MemoryCache memoryCache = new MemoryCache();
    /**
     * URLs whose download has started; loadBitmap adds them, and BitmapWorkerTask.onPostExecute
     * removes them again through the view tag.
     */
    private final HashSet<String> loadingUrls = new HashSet<String>();

    /**
     * Smallest side, in pixels, that decodeFile keeps when halving; 100 unless the integer
     * resource exists.
     */
    private int size_limit = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInternetConnected = isNetworkAvailable(getActivity()); 
        cachefile = new Cachefile(getActivity());
        View root = inflater.inflate(R.layout.lib_fragment_ourapps, container, false);
        mProgressEmpty = (ProgressBar) root.findViewById(R.id.text_empty_view);
        lvOurApps = (ListView) root.findViewById(R.id.lv_ourapps);
        lvOurApps.setEmptyView(mProgressEmpty);
        lvOurApps.setOnItemClickListener(this);
        mLayoutBanner = root.findViewById(R.id.layout_banner);
        imgBanner = (ImageView) root.findViewById(R.id.img_banner);
        txtBannerName = (TextView) root.findViewById(R.id.text_title);
        pbWaiting = (ProgressBar) root.findViewById(R.id.pb_waiting);

        imgBanner.setOnClickListener(this);
        txtBannerName.setOnClickListener(this);
        try {
            // A missing resource leaves the default of 100.
            size_limit = getResources().getInteger(R.integer.size_limit);
        } catch (Resources.NotFoundException e) {
        }

        // Runs after the views and size_limit are set, since displayList and decodeFile depend on
        // them.
        loadViewListApp();
        return root;
    }

    @Override
    public void onDestroy() {
        clearCache();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        startEntryIntent(entry);
    }

    /**
     * Fetches and parses the list; on rescode 0 it saves the raw response and an expiry of now
     * plus expTime milliseconds, e.g. expTime 3600000 keeps the saved copy for one hour.
     */
    private class GetOurAppsTask extends AsyncTaskCompat<Void, Integer, OurAppEntry> {

        @Override
        protected OurAppEntry doInBackground(Void... arg0) {
            OurAppEntry oaEntry = null;
            try {
                final String response = send("http://m.appvendor.example/adapi");
                if (response != null) {
                    ourAppEntry = convertJsonToOurAppEntry(getActivity(), response);
                    // Only code 0 is persisted; other codes are still returned and judged in
                    // onPostExecute.
                    if (ourAppEntry != null && ourAppEntry.code == 0) {
                        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("OUR_APP_DATA_KEY", response.toString());
                        editor.apply();
                        PrefUtils.setLong(getActivity(), "EXP_TIME_KEY", Calendar.getInstance()
                                .getTimeInMillis() + ourAppEntry.expTime);
                    }

                    oaEntry = ourAppEntry;
                }
                return oaEntry;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(OurAppEntry oaEntry) {
            // Failure is null, a missing list, or code 1; other nonzero codes that carry a list
            // still count as success.
            if (oaEntry == null || oaEntry.appEntries == null || oaEntry.code == 1) {
                if (callback != null) {
                    callback.onFail();
                }
            } else {
                if (callback != null) {
                    callback.onSuccessful(oaEntry);
                }
                super.onPostExecute(oaEntry);
            }
        }

    }

    /**
     * On failure nothing changes, so the list stays empty and its empty view, the progress bar,
     * stays visible.
     */
    class AppTaskCallBack implements AsyncTaskCompat.TaskCallBack<OurAppEntry> {

        @Override
        public void onSuccessful(OurAppEntry result) {
            displayList();
        }

        @Override
        public void onFail() {
        }

    }

    private void displayList() {
        long current = System.nanoTime();
        // Seeded with nanoTime so the order changes on each display; the adapter wraps this same
        // list, so handler and click positions follow the shuffled order.
        Collections.shuffle(ourAppEntry.appEntries, new Random(current));
        lvOurApps.setAdapter(new OurAppAdapter(ourAppEntry.appEntries, getActivity()));
        displayNextBanner();
    }

    private void displayNextBanner() {
        // Banner selection runs in mHandler's handleMessage under message code 0.
        mHandler.sendEmptyMessage(0);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Show the next entry that has a banner
                    int next = currentBanner + 1;
                    ArrayList appEntries = ourAppEntry.appEntries;
                    if (appEntries != null && appEntries.size() != 0) {
                        int len = appEntries.size();
                        for (int i = 0; i < len; i++) {
                            int pos = (next + i) % len;
                            AppEntry entry = (AppEntry) appEntries.get(pos);
                            if (!TextUtils.isEmpty(entry.urlBanner)) {
                                FragmentOurApps.this.entry = entry;
                                next = pos;
                                break;
                            }
                        }

                        // If no entry has a banner, entry stays null and nothing is drawn; if the
                        // only banner entry is the current one, next equals currentBanner and the
                        // view is left as it is.
                        if (next != currentBanner && FragmentOurApps.this.entry != null) {
                            currentBanner = next;

                            txtBannerName.setVisibility(View.VISIBLE);
                            txtBannerName.setText(FragmentOurApps.this.entry.description);
                            if (FragmentOurApps.this.entry.isBannerLoaded)
                                imgBanner.setImageBitmap(FragmentOurApps.this.entry.cachedBanner);
                            else
                                loadBitmap(FragmentOurApps.this.entry, imgBanner, pbWaiting, true);
                        }
                    }

                    break;

                default:
                    break;
            }
        }

    };


    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadViewListApp() {
        // Offline, the banner layout is hidden and no list is loaded at all.
        if (isInternetConnected) {
            mLayoutBanner.setVisibility(View.VISIBLE);
            // Check time
            long expTime = PrefUtils.getLong(getActivity(), "EXP_TIME_KEY", 0l);
            if (expTime < Calendar.getInstance().getTimeInMillis())
                loadNew();
            else
                loadLocal();
        } else
            mLayoutBanner.setVisibility(View.GONE);

    }

    private void loadLocal() {
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String mResponse = prefs.getString("OUR_APP_DATA_KEY", "");
        // Nothing saved yet falls back to the network.
        if (mResponse == null || mResponse.equals("")) {
            loadNew();
            return;
        }
        ourAppEntry = convertJsonToOurAppEntry(getActivity(), mResponse);
        // convertJsonToOurAppEntry never returns null; appEntries is null when parsing stopped
        // early.
        if (ourAppEntry != null && ourAppEntry.appEntries != null)
            displayList();
    }

    private void loadNew() {
        GetOurAppsTask getOurAppsTask = new GetOurAppsTask();
        getOurAppsTask.setCallback(new AppTaskCallBack());
        getOurAppsTask.executeParalel();
    }

    /**
     * Expects rescode (a numeric string), msg, and data holding expiration_time and an apps array.
     * Apps whose pkg matches this app's own package, ignoring case, are left out. On a
     * JSONException the fields set so far keep their values but appEntries stays null, so one
     * malformed app drops the whole list.
     */
    public static OurAppEntry convertJsonToOurAppEntry(Context ctx, String data) {
        OurAppEntry oaEntry = new OurAppEntry();
        ArrayList entries = new ArrayList();
        try {
            if (data != null) {
                JSONObject jo = new JSONObject(data);

                oaEntry.code = Integer.valueOf(jo.getString("rescode"));
                oaEntry.message = jo.getString("msg");

                jo = jo.getJSONObject("data");
                oaEntry.expTime = jo.getInt("expiration_time");
                JSONArray apps = jo.getJSONArray("apps");
                int len = apps.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = apps.getJSONObject(i);
                    if (obj.getString("pkg").equalsIgnoreCase(ctx.getPackageName()))
                        continue;
                    AppEntry entry = new AppEntry();
                    entry.description = obj.getString("desc");
                    entry.name = obj.getString("title");
                    entry.pkg = obj.getString("pkg");
                    entry.urlImage = obj.getString("iurl");
                    entry.urlOpen = obj.getString("ocurl");
                    entry.urlBanner = obj.getString("burl");
                    entries.add(entry);
                }

                oaEntry.appEntries = entries;
            }
        } catch (JSONException e) {
        }
        return oaEntry;
    }

    /**
     * Sends a bodiless PUT and returns the body only for status 200; any other status returns
     * null, and IOExceptions propagate to the caller.
     */
    String send(String url) throws IOException {
        URL targeturl = new URL(url);
        StringBuilder sb = null;

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) targeturl.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", "0");
            int status = urlConnection.getResponseCode();

            switch (status) {
                case 200:
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Line breaks are dropped when joining, which a JSON body tolerates.
                        sb.append(line);
                    }
                    br.close();
                    urlConnection.disconnect();
                    return sb.toString();
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Read through the adapter so the position maps into the shuffled list.
        AppEntry entry = (AppEntry) lvOurApps.getAdapter().getItem(position);
        startEntryIntent(entry);
    }

    private void startEntryIntent(AppEntry entry) {
        if (entry != null) {
            // No package means open the entry's URL; an installed package is launched if it has a
            // launch intent; otherwise its store page opens.
            if (TextUtils.isEmpty(entry.pkg))
                Intents.openUrl(getActivity(), entry.urlOpen);
            else {
                if (isPackageExisted(entry.pkg)) {
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(entry.pkg);
                    if (intent != null)
                        startActivity(intent);
                } else
                    Intents.startMarketAppActivity(getActivity(), entry.pkg);
            }
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, and the first bitmap stored under a key is kept.
        if (key == null || bitmap == null)
            return;
        if (getBitmapFromMemCache(key) == null)
            memoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Captures the view's tag, which loadBitmap set to the URL, so a result that arrives after the
     * view was rebound to another URL is dropped.
     */
    public class BitmapWorkerTask extends AsyncTaskCompat<String, Integer, Bitmap> {
        private ImageView mImageView;
        private ProgressBar mProgress;
        private Object mTag;

        public BitmapWorkerTask(ImageView imageView, ProgressBar progress) {
            mImageView = imageView;
            mProgress = progress;
            mTag = imageView.getTag();
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            final String urlString = params[0];

            Bitmap bitmap = getBitmap(urlString);

            // Cached under the URL; a null bitmap is skipped by addBitmapToMemoryCache.
            addBitmapToMemoryCache(String.valueOf(urlString), bitmap);
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // Removed before the stale check so a later request for this URL can start a new
            // download even when this view has moved on.
            loadingUrls.remove(mTag);
            try {
                // The view now shows another URL, so this result is not applied.
                if (mTag != null && !mTag.equals(mImageView.getTag())) return;
                mImageView.setImageBitmap(result);
                mProgress.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
            } catch (Throwable e) {
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPackageExisted(String targetPackage) {

        PackageManager pm = getActivity().getPackageManager();

        try {
            // A missing package throws NameNotFoundException, which maps to false.
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * One app from the apps array; isIconLoaded and isBannerLoaded mark that a load was requested,
     * not that it succeeded.
     */
    public static class AppEntry {
        public String description;
        public String name;
        public String pkg;
        public String urlImage;
        public String urlBanner;
        public String urlOpen;
        public boolean isIconLoaded = false;
        public boolean isBannerLoaded = false;
        public Bitmap cachedIcon = null;
        public Bitmap cachedBanner = null;
    }

    public static class OurAppEntry {
        /**
         * Raw list of AppEntry; null when parsing did not reach the apps array.
         */
        public ArrayList appEntries;
        public int code;
        public String message;
        /**
         * Milliseconds added to the current time to form the saved expiry.
         */
        public int expTime;
    }

    /**
     * Holds the same list object as ourAppEntry, not a copy.
     */
    class OurAppAdapter extends BaseAdapter {

        Context context;
        private ArrayList entries;

        public OurAppAdapter(ArrayList alApps, Context ctx) {
            this.entries = alApps;
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return this.entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppEntry entry = (AppEntry) entries.get(position);
            Holder holder;
            // Rows are recycled; the Holder lives in the row's tag, apart from the URL tag kept on
            // the icon view.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.lib_row_ourapp, null);
                holder = new Holder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_app_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_app_name);
                holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_app_desc);
                holder.pbWaiting = (ProgressBar) convertView.findViewById(R.id.pb_waiting);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tvName.setText(entry.name);
            // Row descriptions are rendered as HTML, while the banner title shows the raw text.
            holder.tvDescription.setText(Html.fromHtml(entry.description));
            // Runs on every bind; loadBitmap resets the icon's tag, so a recycled row ignores its
            // previous download.
            loadBitmap(entry, holder.imgIcon, holder.pbWaiting, false);
            return convertView;
        }

        public class Holder {
            TextView tvDescription;
            TextView tvName;
            ImageView imgIcon;
            ProgressBar pbWaiting;
        }

    }

    /**
     * The memory cache is reused only after a prior request set the flag; otherwise the flag is
     * set before the download even starts.
     */
    public void loadBitmap(AppEntry entry, ImageView imageView, ProgressBar progress, boolean isBanner) {
        if (isBanner) {
            if (entry.isBannerLoaded && getBitmapFromMemCache(entry.urlBanner) != null) {
                imageView.setImageBitmap(getBitmapFromMemCache(entry.urlBanner));
                progress.setVisibility(View.GONE);
            } else {
                entry.isBannerLoaded = true;
                loadBitmap(entry.urlBanner, imageView, progress);
            }
        } else {
            if (entry.isIconLoaded && getBitmapFromMemCache(entry.urlImage) != null) {
                imageView.setImageBitmap(getBitmapFromMemCache(entry.urlImage));
                progress.setVisibility(View.GONE);
            } else {
                entry.isIconLoaded = true;
                loadBitmap(entry.urlImage, imageView, progress);
            }
        }
    }

    public void loadBitmap(String url, ImageView imageView, ProgressBar progress) {
        // Set first so any running task for the view's previous URL sees a different tag and
        // discards its result.
        imageView.setTag(url);
        Bitmap bitmap = getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            progress.setVisibility(View.GONE);
            return;
        }
        // Clears the old image so a recycled view shows nothing while loading.
        imageView.setImageResource(0);
        // A url already being downloaded starts no second download.
        if (!loadingUrls.add(url))
            return;
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, progress);
        task.executeParalel(url);
    }

    public void clearCache() {
        try {
            memoryCache.clear();
            // Errors from either cache are only logged.
            cachefile.clear();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private Bitmap getBitmap(String url) {
        // The disk copy is tried first; a missing file decodes to null and leads to the download.
        File f = cachefile.getFile(url);

        // from SD cache
        Bitmap b = decodeFile(f);
        if (b != null)
            return b;

        // from web
        try {
            Bitmap bitmap = null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Connect within 3 s and read within 30 s, else an exception returns null.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            try {
                InputStream is = conn.getInputStream();
                try {
                    OutputStream os = new FileOutputStream(f);
                    boolean copied = false;
                    try {
                        // CopyStream wraps read and write errors in RuntimeException, so copied
                        // stays false and the file is deleted.
                        CopyStream(is, os);
                        copied = true;
                    } finally {
                        os.close();
                        // A partial file is not kept in the disk cache.
                        if (!copied) f.delete();
                    }
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
            bitmap = decodeFile(f);
            return bitmap;
        } catch (Throwable ex) {
            ex.printStackTrace();
            // On running out of memory the memory cache is emptied before null is returned.
            if (ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    /**
     * Two passes: the first reads only the bounds, the second decodes at a power-of-two sample
     * size, and a missing file returns null without logging.
     */
    private Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // Halves while both halves stay at least size_limit. Example with 100 and 800x600:
                // 400x300, then 200x150; 100x75 fails, so scale is 4. If the bounds read fails,
                // outWidth is -1 and scale stays 1.
                if (width_tmp / 2 < size_limit || height_tmp / 2 < size_limit)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            stream = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(stream, null, o2);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; any exception is rethrown as
     * RuntimeException, and closing both streams is left to the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

}
