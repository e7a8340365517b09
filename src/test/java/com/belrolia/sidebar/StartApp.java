/*
 * Launches the app in Robolectric the way a home screen would and prints what the first screen
 * shows. It resolves the manifest's launcher activity and builds it through its full setup. It
 * then runs every service the start queued and lets the main looper finish pending work. Finally
 * it walks the decor view to print the visible texts and renders a fixed 1080 by 1920 frame to
 * target/start.png. The steps must run in this order: the services and looper work can change the
 * screen before it is read and drawn.
 */
package com.belrolia.sidebar;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, run only when asked (README):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * The application comes from the manifest; the launcher activity is resolved and started as the
 * system does, the services the app starts are run, and the screen's texts and a PNG are written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity matching MAIN/LAUNCHER in this package; with no match, get(0)
        // throws and the test fails.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The intent is narrowed to the resolved class so the activity sees the same explicit
        // intent a launcher would send; setup() drives it to the resumed state.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(app, cls.getName())).setup().get();
        Intent started;
        // Drains Robolectric's queue of started services, including any that a started service
        // queues in turn, until it is empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Implicit intents name no class to build, so they are skipped.
            if (started.getComponent() == null) continue;
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // Flags 0 and start id 1, as a first start from the system.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            System.out.println("service started: " + service.getName());
        }
        // Runs work posted during the start (for example by the services) so the screen reflects
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("screen: " + cls.getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Exact specs fix the frame size regardless of the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Recurses depth-first and prints non-empty TextView texts, skipping any view that is not
     * VISIBLE together with its whole subtree.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        // AdapterView is tested before ViewGroup because it is also a ViewGroup. Its rows are
        // built from the adapter with no recycled view, so every item is printed, not only the
        // laid-out ones.
        if (v instanceof android.widget.AdapterView) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) printTexts(a.getView(i, null, (ViewGroup) v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
