/*
 * Static helpers that the sidebar's service and screens call to build the lists of actions they
 * show and to manage the service and its ongoing notification. The list builders read content
 * providers (SMS, call log, contacts, calendar) or system services (recent tasks, launcher
 * activities), wrap each row in a SidebarAction subclass and close their cursors. Most of them
 * catch failures while reading rows and return whatever was gathered so far. Package lists such as
 * the whitelist are stored in AppPreferences as one '&'-joined string, which splitPackageNames and
 * joinPackageNames convert both ways. getRecentApps, killBackgroundApps and
 * addHomeAppsToExclusions read or extend that whitelist. updateNotification posts what
 * buildNotification makes; its icon comes from getNotificationIcon and the battery helpers, and
 * its text comes from the sidebar-visible flag that updateSidebarService sets.
 */
package com.belrolia.sidebar.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.CalendarEventAction;
import com.belrolia.sidebar.model.action.ContactAction;
import com.belrolia.sidebar.model.action.MmsConversationAction;
import com.belrolia.sidebar.model.action.PhoneDialAction;
import com.belrolia.sidebar.network.ContactsHelper;
import com.belrolia.sidebar.service.SidebarService;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SidebarHelper {

	/**
	 * Pixel offset as parts per 10000 of width. The division is on ints, so the
	 * result is a whole number: 100 of 1080 gives 925. A width of 0 throws ArithmeticException.
	 */
	public static int toBasisPoints(int pixel, int width) {
		return pixel * 10000 / width;
	}

	/**
	 * Inverse of toBasisPoints, in float then truncated: 2500 of 1080 gives 270.
	 */
	public static int fromBasisPoints(float bp, int width) {
		return (int) (bp * width / 10000);
	}

	public static int toPixels(int dp) {
		// Uses the system display density and truncates the result: 10 dp at density 1.5 gives 15,
		// and 3 dp at 2.75 gives 8.25, which becomes 8.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static Drawable getContactIcon(Context context, long contactId) {
		return null;
	}

	public static Drawable getAppIcon(Context context, String appId,
			String className) {
		Drawable icon = null;
		try {
			// With no class name the whole application's icon is used; otherwise the icon of that
			// one activity is used.
			if (TextUtils.isEmpty(className))
				icon = context.getPackageManager()
						.getApplicationIcon(appId);
			else {
				ComponentName cn = new ComponentName(appId, className);
				icon = context.getPackageManager().getActivityIcon(cn);
			}

			// Only a BitmapDrawable is returned; any other drawable type, or a lookup that throws
			// because the package or activity is unknown, gives null.
			if (icon != null && icon instanceof BitmapDrawable)
				return icon;

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	public static String joinPackageNames(ArrayList<String> packageNames) {
		// Joins with '&' and no trailing separator: ["a","b","c"] gives "a&b&c", and an empty list
		// gives "". splitPackageNames reverses this.
		String names = new String();

		for (int i = 0; i < packageNames.size(); i++) {
			String name = packageNames.get(i);
			if (i == packageNames.size() - 1)
				names += name;
			else
				names += name + "&";
		}

		return names;
	}

	public static ArrayList<SidebarAction> getRecentSms(Context context,
			int limit) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		String[] PROJECTION = new String[] { Sms._ID, Sms.THREAD_ID,
				Sms.ADDRESS, Sms.PERSON, Sms.DATE, Sms.BODY };
		// Type 1 is the inbox message type, so only received messages are listed.
		String SELECTION = Sms.TYPE + " = " + 1;
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://sms/"), PROJECTION, SELECTION, null,
				"date DESC  LIMIT " + limit);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						long messageId = cursor.getLong(0);
						long threadId = cursor.getLong(1);
						String address = cursor.getString(2);
						long contactId = cursor.getLong(3);
						long time = cursor.getLong(4);
						String body = cursor.getString(5);

						// The contact id is looked up again from the address through
						// ContactsHelper, rather than taken from the PERSON column read above.
						MmsConversationAction action = new MmsConversationAction(
								address, body);
						action.setPhoneNumber(address);
						action.setThreadId(threadId);
						// The thread id is used both as the thread id and as the conversation id.
						action.setConversationId(threadId);
						action.setContactId(ContactsHelper.getContactIdByNumber(context,
								address));
						action.setLastContacted(time);

						actions.add(action);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return actions;
	}

	public static ArrayList<String> splitPackageNames(String packageNames) {
		ArrayList<String> packages = new ArrayList<String>();
		// Empty pieces and repeated names are dropped, and first-seen order is kept: "a&&b&a"
		// gives [a, b], and "" gives an empty list.
		String[] pkgs = packageNames.split("&");

		for (String pkg : pkgs)
			if (!TextUtils.isEmpty(pkg) && !packages.contains(pkg))
				packages.add(pkg);

		return packages;
	}

	public static void updateSidebarService(Context context) {
		// Starting the service also marks the sidebar as shown, which buildNotification later
		// reads to choose the hide or show text.
		if (AppPreferences.getInstance(context).isEnabled()) {
			context.startService(new Intent(context, SidebarService.class));
			AppPreferences.getInstance(context).setShowSideBar(true);
		} else
			context.stopService(new Intent(context, SidebarService.class));
	}

	public static void updateNotification(Context context, boolean visible) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The notification always uses NOTIFICATION_ID, so each call replaces the previous one.
		// cancelAll removes every notification of this app, not only this one.
		if (visible)
			manager.notify(NOTIFICATION_ID, buildNotification(context));
		else
			manager.cancelAll();
	}

	private static void closeCursor(Cursor c) {
		// Closing only an open cursor lets callers run this from a finally block whether or not
		// the query returned a cursor.
		if (c != null && !c.isClosed())
			c.close();
	}

	public static final void logMessage(Object obj, String tag, Object... msg) {
	}

	public static boolean isPackageInstalled(Context context, String packagename) {
		try {
			// getApplicationInfo throws for an unknown package, and that throw is what produces
			// false.
			return context.getPackageManager().getApplicationInfo(packagename,
					0) != null;
		} catch (Throwable t) {
			return false;
		}
	}

	public static float getStatusAndActionBarHeight(Context context) {
		float statusBarHeight = 0;
		Resources r = context.getResources();

		// Both heights are pixel sizes from dimension resources, added together: for example, 24
		// px plus 56 px gives 80.
		statusBarHeight = r.getDimensionPixelSize(R.dimen.status_bar_height);

		statusBarHeight += r
				.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

		return statusBarHeight;
	}

	public static Intent createLaunchIntent(Context context, String packageName,
			String className) {
		Intent intent;

		// With no class name the package's launcher intent is used, which may be null; a null
		// intent is returned unchanged.
		if (TextUtils.isEmpty(className))
			intent = context.getPackageManager().getLaunchIntentForPackage(
					packageName);
		else
			intent = new Intent().setComponent(new ComponentName(packageName,
					className));

		if (intent != null) {
			intent.setAction(Intent.ACTION_MAIN);
			// The main action and home category are set on both kinds of intent.
			// FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the service, start it.
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}

	public static String getContactName(Context context, long id) {
		return null;
	}

	public static ArrayList<SidebarAction> getRecentCalls(Context context,
			int limit) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		String[] PROJECTION = new String[] { Calls.NUMBER, Calls.DATE,
				Calls.CACHED_NAME, };
		// Reads the newest `limit` calls, then re-sorts them below.
		Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI,
				PROJECTION, null, null, "date DESC LIMIT " + limit);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String number = cursor.getString(0);
						long time = cursor.getLong(1);

						PhoneDialAction action = new PhoneDialAction();
						action.setPhoneNumber(number);
						action.setContactId(ContactsHelper
								.getContactIdByNumber(context, number));
						action.setLastContacted(time);

						actions.add(action);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		try {
			// The final order comes from ContactAction.ContactComparator; if sorting throws, the
			// list stays in newest-first call order.
			Collections.sort(actions, new ContactAction.ContactComparator());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return actions;
	}

	public static void uninstallPackage(Context context, String packageName) {
		// A "package:" URI with ACTION_DELETE asks the system to show its uninstall prompt for
		// that package. If no activity can start it, the error is only printed.
		Uri uri = Uri.fromParts("package", packageName, null);

		Intent intent = new Intent(Intent.ACTION_DELETE, uri);

		try {
			context.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Frees the widget id that a cancelled or refused widget pick, bind or configure result
	 * carries, so it is not left allocated on the host.
	 */
	public static void deleteWidgetId(AppWidgetHost host, Intent data) {
		// -1 marks "no id", both when there is no result intent and when the intent carries no
		// widget id extra.
		int appWidgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
		if (appWidgetId != -1 && host != null)
			host.deleteAppWidgetId(appWidgetId);
	}

	public static boolean isGeneratedBarType(int barType) {
		// Returns true for exactly the six values 4, 5, 7, 8, 9 and 11, and false for every other
		// value.
		return barType == 5 || barType == 8
				|| barType == 7 || barType == 9
				|| barType == 4
				|| barType == 11;
	}

	private static int getBatteryIconRes(int level) {
		// The table holds 101 entries indexed by percentage 0 to 100. Levels 0 and 1 share the
		// first icon, and each level from 2 to 100 has its own icon.
		int[] icons = new int[] { R.drawable.ic_battery_1,
				R.drawable.ic_battery_1, R.drawable.ic_battery_2,
				R.drawable.ic_battery_3, R.drawable.ic_battery_4,
				R.drawable.ic_battery_5, R.drawable.ic_battery_6,
				R.drawable.ic_battery_7, R.drawable.ic_battery_8,
				R.drawable.ic_battery_9, R.drawable.ic_battery_10,
				R.drawable.ic_battery_11, R.drawable.ic_battery_12,
				R.drawable.ic_battery_13, R.drawable.ic_battery_14,
				R.drawable.ic_battery_15, R.drawable.ic_battery_16,
				R.drawable.ic_battery_17, R.drawable.ic_battery_18,
				R.drawable.ic_battery_19, R.drawable.ic_battery_20,
				R.drawable.ic_battery_21, R.drawable.ic_battery_22,
				R.drawable.ic_battery_23, R.drawable.ic_battery_24,
				R.drawable.ic_battery_25, R.drawable.ic_battery_26,
				R.drawable.ic_battery_27, R.drawable.ic_battery_28,
				R.drawable.ic_battery_29, R.drawable.ic_battery_30,
				R.drawable.ic_battery_31, R.drawable.ic_battery_32,
				R.drawable.ic_battery_33, R.drawable.ic_battery_34,
				R.drawable.ic_battery_35, R.drawable.ic_battery_36,
				R.drawable.ic_battery_37, R.drawable.ic_battery_38,
				R.drawable.ic_battery_39, R.drawable.ic_battery_40,
				R.drawable.ic_battery_41, R.drawable.ic_battery_42,
				R.drawable.ic_battery_43, R.drawable.ic_battery_44,
				R.drawable.ic_battery_45, R.drawable.ic_battery_46,
				R.drawable.ic_battery_47, R.drawable.ic_battery_48,
				R.drawable.ic_battery_49, R.drawable.ic_battery_50,
				R.drawable.ic_battery_51, R.drawable.ic_battery_52,
				R.drawable.ic_battery_53, R.drawable.ic_battery_54,
				R.drawable.ic_battery_55, R.drawable.ic_battery_56,
				R.drawable.ic_battery_57, R.drawable.ic_battery_58,
				R.drawable.ic_battery_59, R.drawable.ic_battery_60,
				R.drawable.ic_battery_61, R.drawable.ic_battery_62,
				R.drawable.ic_battery_63, R.drawable.ic_battery_64,
				R.drawable.ic_battery_65, R.drawable.ic_battery_66,
				R.drawable.ic_battery_67, R.drawable.ic_battery_68,
				R.drawable.ic_battery_69, R.drawable.ic_battery_70,
				R.drawable.ic_battery_71, R.drawable.ic_battery_72,
				R.drawable.ic_battery_73, R.drawable.ic_battery_74,
				R.drawable.ic_battery_75, R.drawable.ic_battery_76,
				R.drawable.ic_battery_77, R.drawable.ic_battery_78,
				R.drawable.ic_battery_79, R.drawable.ic_battery_80,
				R.drawable.ic_battery_81, R.drawable.ic_battery_82,
				R.drawable.ic_battery_83, R.drawable.ic_battery_84,
				R.drawable.ic_battery_85, R.drawable.ic_battery_86,
				R.drawable.ic_battery_87, R.drawable.ic_battery_88,
				R.drawable.ic_battery_89, R.drawable.ic_battery_90,
				R.drawable.ic_battery_91, R.drawable.ic_battery_92,
				R.drawable.ic_battery_93, R.drawable.ic_battery_94,
				R.drawable.ic_battery_95, R.drawable.ic_battery_96,
				R.drawable.ic_battery_97, R.drawable.ic_battery_98,
				R.drawable.ic_battery_99, R.drawable.ic_battery_100,
		};

		// getBatteryLevel supplies a percentage; a value outside 0 to 100 is outside the table.
		return icons[level];
	}

	public static String getAppLabel(Context context, String packageName,
			String className) {
		// Starts as "" so that any lookup failure returns an empty label instead of null.
		String name = "";
		try {
			PackageManager pm = context.getPackageManager();
			if (TextUtils.isEmpty(className)) {
				ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
				name = info.loadLabel(pm).toString();
			} else {
				ComponentName component = new ComponentName(packageName,
						className);
				ActivityInfo info = pm.getActivityInfo(component, 0);
				name = info.loadLabel(pm).toString();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return name;
	}

	public static ArrayList<SidebarAction> getContactsWithPhone(Context context) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		// Both id lists are loaded before the cursor loop. Each contact row is then checked
		// against them with a linear contains.
		ArrayList<Long> contactsWithPhones = ContactsHelper
				.getContactIdsWithPhone(context);
		ArrayList<Long> contactsWithEmail = ContactsHelper
				.getContactIdsWithEmail(context);
		String[] PROJECTION = new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME };

		// The provider already limits rows to contacts that have a phone number and sorts them by
		// display name. The loop then also requires the id to appear in one of the two lists.
		String SELECTION = Contacts.HAS_PHONE_NUMBER + "=1";
		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
				PROJECTION, SELECTION, null, PROJECTION[1] + " asc");

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						long contactId = cursor.getLong(0);
						String name = cursor.getString(1);

						if (contactsWithPhones.contains(contactId)
								|| contactsWithEmail.contains(contactId)) {
							ContactAction action = new ContactAction() {
							};
							// The display name is stored through setPhoneNumber, and the id
							// through setContactId.
							action.setPhoneNumber(name);
							action.setContactId(contactId);
							actions.add(action);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			// errors are ignored, the contacts read so far are returned
		} finally {
			closeCursor(cursor);
		}

		return actions;
	}

	@SuppressLint("NewApi")
	public static ArrayList<SidebarAction> getUpcomingEvents(Context context,
			int limit) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		Uri CALENDAR_URI = null;

		if (Integer.parseInt(Build.VERSION.SDK) < 8
				|| Integer.parseInt(Build.VERSION.SDK) > 13) {
			if (Integer.parseInt(Build.VERSION.SDK) >= 14)
				CALENDAR_URI = Events.CONTENT_URI;
			else
				CALENDAR_URI = Uri.parse("content://calendar/events");
		} else
			CALENDAR_URI = Uri.parse("content://com.android.calendar/events");

		long now = Calendar.getInstance().getTimeInMillis();

		String[] PROJECTION = new String[] { Events._ID, Events.TITLE,
				Events.DESCRIPTION, Events.DTSTART, Events.DTEND,
				Events.EVENT_LOCATION };
		// Only events that start after the current time are selected. They are ordered by start
		// time, and the limit is appended to the sort string as in the SMS query.
		String SELECTION = Events.DTSTART + " > " + now;
		Cursor cursor = context.getContentResolver().query(CALENDAR_URI,
				PROJECTION, SELECTION, null, Events.DTSTART + " ASC LIMIT "
						+ limit);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						CalendarEventAction action = new CalendarEventAction();
						action.setEventId(cursor.getInt(0));
						action.setTitle(cursor.getString(1));
						action.setDescription(cursor.getString(2));
						action.setStartMillis(cursor.getLong(3));
						action.setEndMillis(cursor.getLong(4));

						actions.add(action);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// The cursor is closed after the try block, so rows gathered before a failure are still
		// returned.
		closeCursor(cursor);

		return actions;
	}

	public static Drawable getFolderIcon(Context context, int index) {
		TypedArray drawables = context.getResources().obtainTypedArray(
				R.array.ic_folders);
		Drawable icon = null;

		// An index outside the ic_folders array gives null rather than throwing.
		if (index >= 0 && index < drawables.length())
			icon = drawables.getDrawable(index);

		// The TypedArray must be recycled after use; the drawable has already been taken out of
		// it.
		drawables.recycle();

		return icon;
	}

	public static ArrayList<SidebarAction> getStarredContacts(Context context) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();

		ArrayList<Long> contactsWithPhones = ContactsHelper
				.getContactIdsWithPhone(context);
		ArrayList<Long> contactsWithEmail = ContactsHelper
				.getContactIdsWithEmail(context);
		String[] PROJECTION = new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME };
		// Selects starred contacts sorted by name. They are kept only if ContactsHelper lists them
		// as having a phone number or an email.
		String SELECTION = Contacts.STARRED + "= 1";
		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
				PROJECTION, SELECTION, null, PROJECTION[1] + " asc");

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						long contactId = cursor.getLong(0);
						String name = cursor.getString(1);

						if (contactsWithPhones.contains(contactId)
								|| contactsWithEmail.contains(contactId)) {
							ContactAction action = new ContactAction() {
							};
							action.setPhoneNumber(name);
							action.setContactId(contactId);
							actions.add(action);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return actions;
	}

	public static ArrayList<SidebarAction> getFrequentContacts(Context context) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		ArrayList<Long> contactsWithPhones = ContactsHelper
				.getContactIdsWithPhone(context);
		String[] PROJECTION = new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME, Contacts.STARRED };
		// CONTENT_STREQUENT_URI returns starred and frequently contacted contacts. Here they are
		// sorted by times contacted, ascending, and only those with a phone number are kept.
		Cursor cursor = context.getContentResolver().query(
				Contacts.CONTENT_STREQUENT_URI, PROJECTION, null, null,
				Contacts.TIMES_CONTACTED + " asc");

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						long contactId = cursor.getLong(0);
						String name = cursor.getString(1);

						if (contactsWithPhones.contains(contactId)) {
							ContactAction action = new ContactAction() {
							};
							action.setPhoneNumber(name);
							action.setContactId(contactId);
							actions.add(action);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return actions;
	}

	public static ArrayList<SidebarAction> getRecentApps(Context context,
			int limit) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Packages on the whitelist are left out of the recent list.
		ArrayList<String> filterList = splitPackageNames(AppPreferences
				.getInstance(context).getWhitelist());

		try {
			// Asks for one more task than `limit`. Filtering can still drop tasks, so the result
			// may be shorter than `limit`.
			List<ActivityManager.RecentTaskInfo> tasks = mActivityManager
					.getRecentTasks(limit + 1,
							ActivityManager.RECENT_IGNORE_UNAVAILABLE);

			// A task is kept only if its package is not whitelisted and is still installed. A task
			// with no component throws inside the try, and the actions built before it are
			// returned.
			for (ActivityManager.RecentTaskInfo task : tasks)
				if (!filterList.contains(task.baseIntent.getComponent()
						.getPackageName())
						&& isPackageInstalled(context, task.baseIntent
								.getComponent().getPackageName()))
					actions.add(new AppDetailsAction(task.baseIntent
							.getComponent().getPackageName(),
							task.baseIntent.getComponent().getClassName()));
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return actions;
	}

	public static ArrayList<SidebarAction> getEmptyList(Context context) {
		// Returns a new list on each call, so callers may add to it.
		return new ArrayList<SidebarAction>();
	}

	public static ArrayList<SidebarAction> getRecentCommunications(
			Context context) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		String[] PROJECTION = new String[] { Calls.NUMBER, Calls.DATE,
				Calls.CACHED_NAME, };
		// Up to 10 of the newest calls come first, then up to 10 of the newest SMS of any type.
		Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI,
				PROJECTION, null, null, "date DESC LIMIT 10");

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String number = cursor.getString(0);
						long time = cursor.getLong(1);

						ContactAction action = new ContactAction();
						action.setPhoneNumber(number);
						action.setContactId(ContactsHelper
								.getContactIdByNumber(context, number));
						action.setLastContacted(time);

						// Duplicates are detected through ContactAction's equals. When a number
						// appears among both calls and messages, the call entry, added first, is
						// the one kept.
						if (!actions.contains(action))
							actions.add(action);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		String[] PROJECTION2 = new String[] { Sms.ADDRESS, Sms.DATE };

		Cursor cursor2 = context.getContentResolver().query(
				Uri.parse("content://sms/"), PROJECTION2, null, null,
				"date DESC  LIMIT 10");

		try {
			if (cursor2 != null) {
				if (cursor2.moveToFirst()) {
					do {
						String address = cursor2.getString(0);
						long time = cursor2.getLong(1);

						ContactAction action = new ContactAction();
						action.setPhoneNumber(address);
						action.setContactId(ContactsHelper.getContactIdByNumber(context,
								address));
						action.setLastContacted(time);

						if (!actions.contains(action))
							actions.add(action);
					} while (cursor2.moveToNext());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor2);
		}

		return actions;
	}

	public static ArrayList<SidebarAction> getLauncherApps(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();

		// Adds one action per launcher activity, so a package with two launcher activities appears
		// twice.
		for (ResolveInfo ri : availableActivities) {
			ActivityInfo activityInfo = ri.activityInfo;
			actions.add(new AppDetailsAction(activityInfo.packageName,
					activityInfo.name));
		}

		return actions;
	}

	/**
	 * Shared by updateNotification for both posting and replacing the notification.
	 */
	public static int NOTIFICATION_ID = 101101101;

	public static Notification buildNotification(Context context) {

		// tapping the notification toggles the sidebar
		PendingIntent resultPendingIntent = PendingIntent.getService(context, 0,
				new Intent(context, SidebarService.class)
						.setAction("action.update_sidebar")
						.putExtra("cmd", 6), 0);

		// The icon is chosen before building, because the priority decision below compares against
		// it.
		int icon = getNotificationIcon(context);

		Notification notification = new Notification.Builder(context)
				.setContentIntent(resultPendingIntent)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(
						AppPreferences.getInstance(context).isShowSideBar() ? context
								.getString(R.string.messages_notification_hide)
								: context
										.getString(R.string.messages_notification_show))
				.setSmallIcon(icon).build();

		// Assigning rather than OR-ing leaves FLAG_ONGOING_EVENT as the only flag set, replacing
		// any flags the builder set.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// On API 16 and later, the transparent icon and the default icon get minimum priority. A
		// battery icon keeps the default priority.
		if (Build.VERSION.SDK_INT >= 16)
			if (icon == R.drawable.ic_tranperent
					|| icon == R.drawable.ic_notification)
				notification.priority = Notification.PRIORITY_MIN;

		return notification;
	}

	public static int getNotificationIcon(Context context) {
		int res = 0;
		final int notificationIcon = AppPreferences.getInstance(context).getNotificationIcon();
		// Preference value 1 selects the battery icon for the current level, and 2 selects the
		// transparent icon. Any other value selects the default notification icon.
		switch (notificationIcon) {
		case 1:
			res = getBatteryIconRes(getBatteryLevel(context));
			break;

		case 2:
			res = R.drawable.ic_tranperent;
			break;

		default:
			res = R.drawable.ic_notification;
			break;
		}
		return res;
	}

	public static int getBatteryLevel(Context context) {
		// Registering a null receiver for the sticky battery broadcast returns its last intent
		// without subscribing.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Scales the level to a percentage with integer division: level 45 of scale 50 gives 90.
		return level * 100 / scale;
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes.
		return memoryInfo.availMem;
	}

	/**
	 * Synchronized so that concurrent first calls don't both read /proc/meminfo and write the
	 * cached value.
	 */
	public static synchronized int getTotalRam(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// -1 means "not cached yet". Once computed, the value is stored and read from preferences
		// on later calls.
		int ramMemory = prefs.getInt("ram_memory", -1);

		if (ramMemory == -1) {
			try {

				String load = "";
				RandomAccessFile reader = new RandomAccessFile("/proc/meminfo",
						"r");
				try {
					load = reader.readLine();
				} finally {
					reader.close();
				}

				// For a first line such as "MemTotal:  2048000 kB", splitting at " kB" leaves
				// "MemTotal:  2048000". Its last space-separated token, "2048000", is parsed, and
				// dividing by 1024 gives 2000 MB.
				String[] beforeKb = load.split(" kB");
				String[] tokens = beforeKb[0].split(" ");

				ramMemory = Integer.parseInt(tokens[tokens.length - 1]);

				// ramMemory / 1024 is already integer division, so the value is truncated before
				// Math.round sees it.
				ramMemory = Math.round(ramMemory / 1024);

				prefs.edit().putInt("ram_memory", ramMemory).commit();

			} catch (IOException e) {
				// After an IOException nothing is cached and -1 is returned, so the next call
				// tries again.
				e.printStackTrace();
			}
		}

		return ramMemory;
	}

	public static String killBackgroundApps(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> procs = am.getRunningAppProcesses();

		ArrayList<String> whitelist = splitPackageNames(AppPreferences
				.getInstance(context).getWhitelist());

		int killCount = 0;

		for (RunningAppProcessInfo rapi : procs) {

			// Whitelisted processes and this app's own process are skipped.
			if (whitelist.contains(rapi.processName)
					|| rapi.processName.equals(context.getPackageName()))
				continue;

			try {
				if (!rapi.processName.equals(context.getPackageName())) {
					final int SDK_INT = Build.VERSION.SDK_INT;
					// killBackgroundProcesses is used on API 8 and later, and restartPackage below
					// that.
					if (SDK_INT >= 8)
						am.killBackgroundProcesses(rapi.processName);
					else
						am.restartPackage(rapi.processName);
					// The count rises only when the kill call returns without throwing; a throw is
					// swallowed and the loop moves on.
					killCount++;
				}
			} catch (Exception e) {
			}
		}

		try {
			// Waits 250 ms before reading memory, so that memory freed by the kills can show up in
			// the report.
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		long availableMemory = SidebarHelper.getAvailableMemory(context);

		StringBuilder report = new StringBuilder();
		// The report is the kill_app string filled with the count of kill calls made and the
		// formatted available memory.
		report.append(context.getString(R.string.kill_app, killCount,
				Formatter.formatFileSize(context, availableMemory)));
		return report.toString();
	}

	public static void addHomeAppsToExclusions(Context context) {
		final ArrayList<String> excluded = splitPackageNames(AppPreferences
				.getInstance(context).getWhitelist());
		Intent HOME = new Intent();
		HOME.setAction(Intent.ACTION_MAIN);
		HOME.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getPackageManager();
		// Every activity that resolves as a home screen is found, and its package is added to the
		// whitelist once.
		List<ResolveInfo> homeApps = pm.queryIntentActivities(HOME,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : homeApps) {
			if (!excluded.contains(ri.activityInfo.packageName))
				excluded.add(ri.activityInfo.packageName);
		}
		// Writes the merged list back as one '&'-joined string, keeping the existing entries
		// first.
		AppPreferences.getInstance(context).setWhitelist(
				joinPackageNames(excluded));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean isLockEnabled(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Reports a lock if any of three checks holds: a secure keyguard (API 16 and later only),
		// restricted keyguard input, or the lock-pattern setting above 0.
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 16)
			result = result | km.isKeyguardSecure();
		result = result | km.inKeyguardRestrictedInputMode();
		result = result
				| (Settings.System.getInt(context.getContentResolver(),
						Settings.System.LOCK_PATTERN_ENABLED, 0) > 0);
		return result;
	}

	public static boolean isKeyguardRestricted(Context context) {
		boolean result = false;

		// Any failure, including a missing keyguard service, leaves the result false.
		try {
			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			result = km.inKeyguardRestrictedInputMode();
		} catch (Throwable t) {

		}

		return result;
	}
}
