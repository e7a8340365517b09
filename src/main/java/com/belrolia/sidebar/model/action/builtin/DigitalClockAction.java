/*
 * Sidebar item that shows a clock view and opens an installed clock app when tapped or
 * long-pressed. createView inflates one TextView per action object, saves the view's context and
 * registers this object as both its click and long-click listener. The view callbacks close the
 * sidebar and hand off to the Context overloads. Those overloads get their target from
 * buildLaunchIntent. A tap goes through HelperActivity instead whenever needsUnlock reports true.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.view.SidebarView;

public class DigitalClockAction extends SidebarAction implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Set on every createView call. The view listeners read it, so they rely on createView having
	 * run first.
	 */
	private Context context;
	private TextView digitalView;

	public DigitalClockAction() {
		super(20);
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.digital_clock);
	}

	@Override
	public View createView(SidebarView view, BarModel bar, View convertView) {
		context = view.getContext();
		// Inflating only once keeps the listeners from being attached again. Later calls only
		// re-apply the bar's label colour.
		if(digitalView == null){
			digitalView = (TextView)LayoutInflater.from(context).inflate(R.layout.action_digital, null);
			digitalView.setOnClickListener(this);
			digitalView.setOnLongClickListener(this);
		}
		
		digitalView.setTextColor(bar.getLabelColor(context));
		
		return digitalView;
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter nonFocusFilter, ColorFilter blueFilter) {
		return context.getResources().getDrawable(R.drawable.action_time);
	}

	/**
	 * Returns a launcher intent aimed at a known clock activity, or null when no row of the table
	 * resolves on this device. Each row holds a label, a package and an activity class; only the
	 * package and class are used.
	 */
	public static Intent buildLaunchIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		boolean find = false;
		String[][] apps = {
			  { "HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
			  { "Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock" },
			  { "Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock" },
			  { "Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },
			  { "Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" }
			};
		
		// The loop never breaks, so when several rows resolve the last one wins. For example, if
		// rows 2 and 5 both exist, the intent ends up pointing at row 5's component.
		for (int i = 0; i < apps.length; i++) {
			String label = apps[i][0];
			String pkg = apps[i][1];
			String cls = apps[i][2];
			try {
				ComponentName cn = new ComponentName(pkg, cls);
				// Throws NameNotFoundException when the component is absent, which skips
				// setComponent and leaves find as it was.
				pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
				intent.setComponent(cn);
				find = true;
			} catch (PackageManager.NameNotFoundException exc) {
			}
		}

		// If we found an app, hook up with it
		if (find) {
			PendingIntent.getActivity(context, 0, intent, 0);
		} else {
			// Callers get null here and pass it on to startWithFallback as is.
			intent = null;
		}
		return intent;
	}
	
	@Override
	public boolean onLongClick(Context context) {
		// Unlike onClick, a long press does no unlock check and launches directly.
		startWithFallback(context, buildLaunchIntent(context), null);
		return true;
	}
	
	@Override
	public void onClick(Context context) {
		if(!needsUnlock(context)) startWithFallback(context, buildLaunchIntent(context), null);
		else{
			// When unlock is needed, HelperActivity gets this action's id under the key
			// id_action_recent. FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is
			// not an Activity.
			Intent intent = new Intent(context, HelperActivity.class);
			intent.putExtra("id_action_recent", this.actionId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public boolean isExclusive() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Closes the sidebar with the context saved by createView, then runs the same path as a
		// Context-based click.
		closeSidebar(context);
		onClick(context);
	}

	@Override
	public boolean onLongClick(View v) {
		closeSidebar(context);
		onLongClick(context);
		// Returning true consumes the long press, so no click is delivered when the finger lifts.
		return true;
	}
}
