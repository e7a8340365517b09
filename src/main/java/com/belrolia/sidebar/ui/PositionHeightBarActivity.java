/*
 * Edits one bar's vertical position and height with two pixel-based seek bars, then writes the
 * result back when the activity is destroyed. onCreate reads the screen height, the minimum height
 * and the bar id extra, and initBars loads the bar from SidebarDatabase. The height bar's progress
 * is offset by minHeight, so its progress plus minHeight is the height in pixels. Progress changes
 * only refresh the percent label. onDestroy calls saveBar, which converts both values to stored
 * units, updates the database and asks SidebarService to reload the bars.
 */
package com.belrolia.sidebar.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.SidebarHelper;

public class PositionHeightBarActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Bundle keys for the height and position values. The static fields are public and not final.
     */
    public static String heightBarKey = "EXTRA_HEIGHT_BAR";
    public static String positionBarKey = "EXTRA_POSITION_BAR";
    private final Context context = this;
    private SeekBar positionBar;
    private SeekBar heightBar;
    private TextView percentText;
    private int screenHeight;
    private int minHeight;
    private long barId = -1;
    private BarModel barSettings;
    private SidebarDatabase database;
    private AppPreferences settings;

    private void sendPositionResult(int v) {

        Bundle b = new Bundle();

        // The height bar's range starts at zero, so minHeight is added back to get pixels.
        b.putInt(heightBarKey, heightBar.getProgress() + minHeight);
        b.putInt(positionBarKey, v);

        if (settings.isEnabled()) {
            // the bundle is not delivered anywhere
        }
    }

    private void applyHeight(int v) {
        // Integer math truncates; for example, v = 1000 on a 1920-pixel screen gives 100000 / 1920
        // = 52.
        setPercentText((v * 100) / screenHeight);

        Bundle b = new Bundle();

        b.putInt(heightBarKey, v);
        b.putInt(positionBarKey, positionBar.getProgress());

        if (settings.isEnabled()) {
            // the bundle is not delivered anywhere
        }
    }

    private void storeHeight(int v) {
        // Float math keeps the fraction. For example, v = 960 and screenHeight = 1920 give p =
        // 50.0, so gestureHeight becomes 5000.
        float p = (v * 100F) / screenHeight;

        barSettings.gestureHeight = (int) (p * 100.0F);

        Bundle b = new Bundle();

        // groupId is narrowed to int for the bundle.
        b.putInt("_isBar", (int) barSettings.groupId);

        if (settings.isEnabled()) {
            // the bundle is not delivered anywhere
        }
    }

    private void storePosition(int v) {

        barSettings.positionY = SidebarHelper.toBasisPoints(v, screenHeight);

        Bundle b = new Bundle();

        b.putInt("_v", barSettings.positionY);
        b.putInt("_isBar", (int) barSettings.groupId);

        if (settings.isEnabled()) {
            // the bundle is not delivered anywhere
        }
    }

    private void sendCurrentValues() {
        Bundle b = new Bundle();

        b.putInt(heightBarKey, SidebarHelper.fromBasisPoints((float) barSettings.gestureHeight, screenHeight));
        b.putInt(positionBarKey, SidebarHelper.fromBasisPoints((float) barSettings.positionY, screenHeight));
    }

    private void initBars() {
        database = SidebarDatabase.getInstance(context);
        barSettings = database.getBar(barId);

        heightBar = (SeekBar) findViewById(R.id.sbHeight_bar);
        // For example, screenHeight 1920 and minHeight 120 give max 1800, so progress plus
        // minHeight spans 120 to 1920 pixels.
        heightBar.setMax(screenHeight - minHeight);
        // Subtracting minHeight turns the stored height, converted to pixels, into this bar's
        // offset progress.
        heightBar.setProgress(SidebarHelper.fromBasisPoints((float) barSettings.gestureHeight, screenHeight) - minHeight);

        percentText = (TextView) findViewById(R.id.percent_height);
        // gestureHeight holds hundredths of a percent, so dividing by 100 gives whole percent.
        setPercentText(barSettings.gestureHeight / 100);

        positionBar = (SeekBar) findViewById(R.id.sbPosition_bar);
        // Position progress is a direct pixel offset from 0 to the full screen height.
        positionBar.setMax(screenHeight);
        positionBar.setProgress(SidebarHelper.fromBasisPoints((float) barSettings.positionY, screenHeight));

        // Listeners are attached after the initial setProgress calls, so loading values does not
        // trigger onProgressChanged.
        heightBar.setOnSeekBarChangeListener(this);
        positionBar.setOnSeekBarChangeListener(this);
    }

    private void saveBar() {


        // Both store calls must update barSettings before updateBarGeometry writes it.
        storeHeight(heightBar.getProgress() + minHeight);
        storePosition(positionBar.getProgress());

        database.updateBarGeometry(barSettings);
        // The service reloads the bars so the strip shows the stored geometry.
        Bundle params = new Bundle();
        params.putInt("cmd", 4);
        params.putBoolean("ac", true);
        SidebarService.sendSidebarUpdate(this, params);

        finish();
    }

    void setPercentText(int height) {
        percentText.setText(getString(R.string.percent, height));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = AppPreferences.getInstance(context);
        setContentView(R.layout.activity_bar_position);

        SideBarApp.showAds(this);

        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        Resources res = context.getResources();

        // heightPixels from getMetrics is the screen height that every pixel and percent
        // conversion in this class divides by.
        screenHeight = outMetrics.heightPixels;
        minHeight = res.getDimensionPixelSize(R.dimen.super_view_height_min);
        barId = getIntent().getLongExtra("id", -1);
        // -1 is the default when the intent has no id extra.
        if (barId == -1) finish();
        initBars();
        sendCurrentValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Saving from onDestroy stores the current slider values however the screen is left.
        saveBar();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this listener, so the source bar decides which handler runs.
        if (seekBar.equals(heightBar)) {
            applyHeight(seekBar.getProgress() + minHeight);
        } else if (seekBar.equals(positionBar)) {
            sendPositionResult(seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
