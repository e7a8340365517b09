/*
 * Fetches ad data in the background and caches it. doInBackground clears the image cache and
 * builds DHTParams from the first three arguments. It then requests data using the fourth argument
 * as a string, and any error yields null. onPostExecute runs on the UI thread, stores two times in
 * preferences and saves the apps array as a JSON string.
 */
package com.mivavan.ad.networklib;

import android.content.Context;
import android.os.AsyncTask;

import com.mivavan.ad.MistUtils;
import com.mivavan.ad.PrefUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DHTRunNetworkTask extends AsyncTask<Object, Void, DHTResults> {
    private Context ctx;

    public DHTRunNetworkTask(Context context) {
        setCtx(context);
    }

    @Override
    protected DHTResults doInBackground(Object... params) {
        DHTResults result = null;

        try {
            MistUtils.clearImageCache(getCtx());
            // Callers must pass at least four arguments, with the third an ArrayList of strings.
            // Fewer arguments throw here and are caught, leaving the result null.
            DHTParams paramsRequest = new DHTParams(String.valueOf(params[0]), String.valueOf(params[1]), (ArrayList<String>) params[2]);
            result = DHTRequest.requestGetData(String.valueOf(params[3]), paramsRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(DHTResults result) {
        if (result != null) {
            try {
                JSONObject appAdsJsonData = result.getData();
                if (appAdsJsonData != null) {
                    long periodExpirationTime = appAdsJsonData.getLong("expiration_time");
                    long switchTime = appAdsJsonData.getLong("switch_time");

                    // Expiration is stored as an absolute time, for example a period of 3600000 at
                    // now=1000 stores 3601000. The switch time is only multiplied by 1000, so 30
                    // becomes 30000.
                    PrefUtils.setLongPreference(getCtx(), "pref_expiration_time_key", System.currentTimeMillis() + periodExpirationTime);
                    PrefUtils.setLongPreference(getCtx(), "pref_switch_time_key", switchTime * 1000);

                    // A missing apps key throws after both preferences are already written, so the
                    // times change while the cache does not.
                    MistUtils.saveJsonCache(getCtx(), appAdsJsonData.getJSONArray("apps").toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public Context getCtx() {
        return ctx;
    }
}
