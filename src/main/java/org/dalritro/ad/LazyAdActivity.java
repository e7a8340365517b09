/*
 * Activity base that forwards pause, resume and destroy to AdUtil after the framework's own
 * handling, so the shared ad follows this activity.
 */
package org.dalritro.ad;

import android.app.Activity;

public class LazyAdActivity extends Activity {

    @Override
    protected void onPause() {
        super.onPause();

        AdUtil.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdUtil.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdUtil.destroy();
    }

}
