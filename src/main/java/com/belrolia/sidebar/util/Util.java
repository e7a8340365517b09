/*
 * Static helpers that a sidebar app uses to build lists of Action objects from system data and to
 * manage the apps, notification and service around them. Contact, call-log, SMS, bookmark and
 * calendar readers each run one content-provider query, walk the cursor into Action subclasses and
 * close the cursor through tryClose, swallowing errors so callers get whatever was read. App
 * helpers wrap PackageManager and ActivityManager to list, name, launch, kill and uninstall apps,
 * reading the whitelist from Config as an "&"-joined string built by convertToArray and
 * convertToString. Action lists are stored as "@"-joined ids that convertToAction and
 * actionConvertToString round-trip. The ongoing notification is always posted under
 * NOTIFICATION_ID, and total RAM is read once and then cached in default SharedPreferences.
 */
package com.belrolia.sidebar.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.belrolia.sidebar.CONST;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.ActionFactory;
import com.belrolia.sidebar.model.action.AppLaunchAction;
import com.belrolia.sidebar.model.action.BookMarkAction;
import com.belrolia.sidebar.model.action.CallAction;
import com.belrolia.sidebar.model.action.ContactAction;
import com.belrolia.sidebar.model.action.EventAction;
import com.belrolia.sidebar.model.action.MessageAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.setting.CallUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class Util implements CONST {
	/**
	 * Id under which the sidebar notification is posted; showNotification and updateNotification
	 * both notify with it, so each post replaces the single existing entry instead of adding
	 * another.
	 */
	public static int NOTIFICATION_ID;
    static {
        NOTIFICATION_ID = 101101101;
    	}
    /**
     * Scales by the system display density and truncates toward zero, e.g. 10 dp at density 1.5
     * gives 15 px and 3 dp gives 4.5, returned as 4. Uses system resources, so no Context is
     * needed.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    /**
     * Converts pixels to device-independent pixels (dp).
     *
     * @param px The value in pixels to convert to dp
     * @return The converted value in dp
     */
    public static int pxToDp(int px) {
        // Truncates like dpToPx, e.g. 5 px at density 2.0 gives 2 dp, so a px to dp to px round
        // trip can lose a pixel.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((float) px / density);
    }
	/**
	 * Sums the status-bar and action-bar heights read from the app's dimension resources, both
	 * already converted to pixels, giving the vertical offset below both bars.
	 */
	public static float getPaddingTop(Context context){
		Resources res=context.getResources();
		float mHeightStatusBar=res.getDimensionPixelSize(R.dimen.status_bar_height);
		float mHeightActionBar=res.getDimensionPixelSize(R.dimen.abs__action_bar_default_height);
		return mHeightActionBar+mHeightStatusBar;
	}
	/**
	 * Returns contacts that have a phone number and appear in CallUtil's phone-id or email-id
	 * lists, sorted by display name; any error ends the walk and the contacts read so far are
	 * returned.
	 */
	public static ArrayList<Action> getListContact(Context context) {
		// retrieve all phone contact ids
		ArrayList<Long> phoneIds = CallUtil.getAllPhones(context);
		ArrayList<Long> emailIds = CallUtil.getAllEmails(context);
		ArrayList<Action> listContact=new ArrayList<Action>();
		String name;
		long id;
		final String[] COLUMNS = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, };
		// The HAS_PHONE_NUMBER filter and the id lists overlap; the id check still drops rows
		// whose ids are in neither list.
		Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI, COLUMNS, Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.DISPLAY_NAME + " asc");
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					id=cur.getLong(0);
					name = cur.getString(1);
					if(phoneIds.contains(id) || emailIds.contains(id)){
						ContactAction contactAction=new ContactAction(){};
						contactAction.setContact(name);
						contactAction.setIdContact(id);
						listContact.add(contactAction);
					}
				} while (cur.moveToNext());
			}
		} catch (Throwable t) {
		}
		// The cursor is closed after the try rather than in a finally, so it is closed whether the
		// loop finished or threw.
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		return listContact;
	}
	/**
	 * Same construction as getListContact but limited to starred contacts, with the cursor closed
	 * in finally through tryClose.
	 */
	public static ArrayList<Action> getListFavoriteContact(Context context) {
		// retrieve all phone contact ids
		ArrayList<Long> phoneIds = CallUtil.getAllPhones(context);
		ArrayList<Long> emailIds = CallUtil.getAllEmails(context);
		ArrayList<Action> listContact=new ArrayList<Action>();
		String name;
		long id;
		final String[] COLUMNS = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, };
		Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI, COLUMNS, Contacts.STARRED +"= 1", null, Contacts.DISPLAY_NAME + " asc");
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					id=cur.getLong(0);
					name = cur.getString(1);
					if(phoneIds.contains(id) || emailIds.contains(id)){
						ContactAction contactAction=new ContactAction(){};
						contactAction.setContact(name);
						contactAction.setIdContact(id);
						listContact.add(contactAction);
					}
				} while (cur.moveToNext());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			tryClose(cur);
		}
		return listContact;
	}
	/**
	 * Reads the strequent view (starred and frequently contacted) ordered by times contacted
	 * ascending, keeping only ids in the phone list, so contacts with only an email are left out
	 * here.
	 */
	public static ArrayList<Action> getListFrequentContact(Context context) {
		// retrieve all phone contact ids
		ArrayList<Long> phoneIds = CallUtil.getAllPhones(context);
		ArrayList<Action> listContact=new ArrayList<Action>();
		String name;
		long id;
		final String[] COLUMNS = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED };
		Cursor cur = context.getContentResolver().query(Contacts.CONTENT_STREQUENT_URI, COLUMNS, null, null, Contacts.TIMES_CONTACTED + " asc");
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					id=cur.getLong(0);
					name = cur.getString(1);
					if(phoneIds.contains(id)){
						ContactAction contactAction=new ContactAction(){};
						contactAction.setContact(name);
						contactAction.setIdContact(id);
						listContact.add(contactAction);
					}					
				} while (cur.moveToNext());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			tryClose(cur);
		}
		return listContact;
	}
	/**
	 * Shared close step for every cursor in this class; a null or already closed cursor is left
	 * alone, so callers can pass the result of a failed query.
	 */
	private static void tryClose(Cursor cur) {
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}
	/**
	 * Builds BookMarkAction items for real bookmarks, newest first, numbering their order from 0
	 * in cursor order.
	 */
	public static ArrayList<Action> getBookMark(Context context){
		String[] projection = new String[] { Browser.BookmarkColumns._ID,Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL,Browser.BookmarkColumns.FAVICON};
		Cursor cur = context.getContentResolver().query(Browser.BOOKMARKS_URI, projection, Browser.BookmarkColumns.BOOKMARK + " = 1", null, Browser.BookmarkColumns.DATE +" DESC");
		ArrayList<Action> listBookMark=new ArrayList<Action>();
		int order=0;
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					BookMarkAction web=new BookMarkAction();
					web.setIdBookmark(cur.getLong(0));
					web.setTitle(cur.getString(cur.getColumnIndex(Browser.BookmarkColumns.TITLE)));
					web.setUrl(cur.getString(cur.getColumnIndex(Browser.BookmarkColumns.URL)));
					// A missing favicon blob leaves the bookmark without an icon instead of
					// decoding an empty array.
					byte[] b = cur.getBlob(cur.getColumnIndex(Browser.BookmarkColumns.FAVICON));
					if (b != null) {
						web.setIconBookMark(new BitmapDrawable(BitmapFactory.decodeByteArray(b, 0, b.length)));
					}
					if(!TextUtils.isEmpty(web.getUrl()) && web.getUrl().contains("http://")){
						String[] nameWeb=web.getUrl().split("/");
						web.setUrl(nameWeb[0]+"//"+nameWeb[2]);
					}
					web.setOrder(order);
					order++;
					listBookMark.add(web);
				} while (cur.moveToNext());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			tryClose(cur);
		}
		return listBookMark;
	}
	/**
	 * Collects up to 10 recent call-log entries and then up to 10 recent SMS entries, giving at
	 * most 20 items; calls come first, each block newest first, with no merge by time.
	 */
	public static ArrayList<Action> getListRecentContact(Context context) {
		ArrayList<Action> listContact=new ArrayList<Action>();

		// Fetch last call make
		String number;
		long time;
		final String[] CALL_LOGS = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME };
		Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOGS, null, null, CallLog.Calls.DATE + " DESC LIMIT 10");
		try{
			if (cur != null && cur.moveToFirst()) {
				do {
					number = cur.getString(0);
					time=cur.getLong(1);
					ContactAction contact =new ContactAction();
					contact.setContact(number);
					contact.setIdContact(CallUtil.getContactIdForNumber(context, number));
					contact.setTimeContact(time);
					// Duplicate filtering relies on ContactAction's equals through List.contains,
					// so a number seen in both calls and SMS is added only once if equals treats
					// those entries as equal.
					if(!listContact.contains(contact)){
						listContact.add(contact);
					}
				} while (cur.moveToNext());
			}
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			tryClose(cur);
		}
		final String[] SMS= new String[] { "address", "date"};
		// The SMS provider is addressed by its raw URI and column names; the LIMIT is appended to
		// the sort clause because the query has no separate limit argument.
		cur = context.getContentResolver().query(Uri.parse("content://sms/"), SMS, null, null, "date DESC  LIMIT 10");
		try{
			if (cur != null && cur.moveToFirst()) {
				do {
					String mNumber = cur.getString(0);
					long time1=cur.getLong(1);
					ContactAction contact =new ContactAction();
					contact.setContact(mNumber);
					contact.setIdContact(CallUtil.getContactIdForNumber(context, mNumber));
					contact.setTimeContact(time1);
					if(!listContact.contains(contact)){
						listContact.add(contact);
					}
				} while (cur.moveToNext());
			}
		}catch(Throwable p){
			p.printStackTrace();
		}finally{
			tryClose(cur);
		}
		return listContact;
	}
	/**
	 * Returns up to num SMS rows whose type column is 1, newest first, each turned into a
	 * MessageAction carrying thread id, message id, resolved contact id and time.
	 */
	public static ArrayList<Action> getListRecentMessage(Context context,int num) {
		ArrayList<Action> listMessage=new ArrayList<Action>();
		final String[] SMS= new String[] { "_id", "thread_id", "address", "person", "date", "body"};
		// num is concatenated into the sort clause, so it must be a plain positive integer for the
		// query to parse.
		Cursor cur = context.getContentResolver().query(Uri.parse("content://sms/"), SMS, "type = 1", null, "date DESC  LIMIT "+num);
		try{
			if (cur != null && cur.moveToFirst()) {
				do {
					long idMessage=cur.getLong(0);
					long threadId=cur.getLong(1);
					String mNumber = cur.getString(2);
					cur.getLong(3);
					long time=cur.getLong(4);
					String body=cur.getString(5);
					MessageAction message =new MessageAction(mNumber, body);
					message.setContact(mNumber);
					message.setThreadId(threadId);
					message.setIdMessage(idMessage);
					message.setIdContact(CallUtil.getContactIdForNumber(context, mNumber));
					message.setTimeContact(time);
					listMessage.add(message);
				} while (cur.moveToNext());
			}
		}catch(Throwable p){
			p.printStackTrace();
		}finally{
			tryClose(cur);
		}
		return listMessage;
	}
	/**
	 * Reads the num latest call-log rows into CallAction items, resolving each number to a contact
	 * id through CallUtil.
	 */
	public static ArrayList<Action> getListRecentCall(Context context,int num) {
		ArrayList<Action> listContact=new ArrayList<Action>();
		// Fetch last call make
		String number;
		long time;
		final String[] CALL_LOGS = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME };
		Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOGS, null, null, CallLog.Calls.DATE + " DESC LIMIT "+num);
		try{
			if (cur != null && cur.moveToFirst()) {
				do {
					number = cur.getString(0);
					time=cur.getLong(1);
					CallAction call =new CallAction();
					call.setContact(number);
					call.setIdContact(CallUtil.getContactIdForNumber(context, number));
					call.setTimeContact(time);
					listContact.add(call);
				} while (cur.moveToNext());
			}
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			tryClose(cur);
		}
		try{
			// Re-sorts with ContactAction.TimeSorter; if sorting throws, the list keeps the
			// call-log order, newest first.
			Collections.sort(listContact, new ContactAction.TimeSorter());
		}catch(Throwable e){
			e.printStackTrace();
		}
		return listContact;
	}
	/**
	 * Returns up to num calendar events starting after the current time, earliest first, as
	 * EventAction items.
	 */
	@SuppressLint("NewApi")
	public static ArrayList<Action> getCalendarEvent(Context context,int num){
		ArrayList<Action> listEvent=new ArrayList<Action>();
		final String[] projection = new String[] {CalendarContract.Events._ID, CalendarContract.Events.TITLE,CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,CalendarContract.Events.EVENT_LOCATION };
		Uri CALENDAR_URI;
		// Picks the provider URI by SDK level: 14 and above use CalendarContract, 8 to 13 use the
		// com.android.calendar authority, and below 8 the older calendar authority. For example
		// SDK 10 takes the middle branch and SDK 7 the last.
		if(Integer.parseInt(Build.VERSION.SDK)<8 || Integer.parseInt(Build.VERSION.SDK)>13){
			if(Integer.parseInt(Build.VERSION.SDK)>=14){
				CALENDAR_URI=CalendarContract.Events.CONTENT_URI;
			}else {
				CALENDAR_URI=Uri.parse("content://calendar/events");
			}
		}else{
			CALENDAR_URI=Uri.parse("content://com.android.calendar/events");
		}
		// Only events whose start is strictly after now are selected; an event that has already
		// begun is excluded even if it has not ended.
		String selection = CalendarContract.Events.DTSTART + " > " + Calendar.getInstance().getTimeInMillis();
		Cursor cursors = context.getContentResolver().query(CALENDAR_URI, projection, selection, null, CalendarContract.Events.DTSTART + " ASC LIMIT "+ num);
		try {
			if (cursors != null && cursors.moveToFirst()) {
				do {
					EventAction event=new EventAction();
					event.setIdEvent(cursors.getInt(0));
					event.setNameEvent(cursors.getString(1));
					event.setDescriptions(cursors.getString(2));
					event.setStartDate(cursors.getLong(3));
					event.setEnddate(cursors.getLong(4));
					listEvent.add(event);
				} while (cursors.moveToNext());
			}
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			tryClose(cursors);
		}
		return listEvent;
	}
	/**
	 * Formats epoch milliseconds in the default time zone with a 12-hour clock and AM/PM marker; a
	 * new formatter is created on each call.
	 */
	public static String getDate(long milliSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	/**
	 * Lists every activity that appears in the launcher as an AppLaunchAction, in the order
	 * PackageManager returns them; apps with several launcher activities yield several entries.
	 */
	public static ArrayList<Action> loadAllApp(Context context) {
		
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		ArrayList<Action> list = new ArrayList<Action>();
		for (ResolveInfo app : pkgAppsList) {
			ActivityInfo activityInfo = app.activityInfo;
			AppLaunchAction appInfor=new AppLaunchAction(activityInfo.packageName, activityInfo.name);
			list.add(appInfor);
		}
		return list;
	}
	/**
	 * Shows the sidebar notification.
	 */
	public static void showNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, getNotification(context));
	}

	/**
	 * Builds the ongoing sidebar notification whose tap sends SidebarService the
	 * "action.update_sidebar" action with cmd 6. The text offers hide or show according to
	 * Config's current show flag.
	 */
	public static Notification getNotification(Context context) {
		Notification notification = new Notification(R.drawable.ic_notification, context.getString(R.string.app_name), 0);

		Intent shownotification = new Intent(context, SidebarService.class);
		shownotification.setAction("action.update_sidebar");
		shownotification.putExtra("cmd", 6);
		// Request code 0 and no flags mean repeated calls get back the same PendingIntent for this
		// service intent.
		PendingIntent pendingIntent1 = PendingIntent.getService(context, 0, shownotification, 0);
		notification.setLatestEventInfo(context, context.getString(R.string.app_name), Config.get(context).isShow() ? context.getString(R.string.messages_notification_hide) : context.getString(R.string.messages_notification_show), pendingIntent1);
		// The icon given to the constructor is replaced here by the style-dependent icon from
		// getThemeNotifi.
		notification.icon=getThemeNotifi(context);
        // Assigning rather than or-ing leaves FLAG_ONGOING_EVENT as the only flag, which keeps the
        // notification from being swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
		return notification;
	}
	/**
	 * Style 1 shows a battery image for the current charge, style 2 a transparent icon, and any
	 * other value the default app icon.
	 */
	public static int getThemeNotifi(Context context){
		int theme=Config.get(context).getNotificationStyle();
		switch (theme) {
		case 1:
			return getImageBattery(getRemainBattery(context));
		case 2:
			return R.drawable.ic_tranperent;
		default:
			return R.drawable.ic_notification;
		}
	}
	/**
	 * Showing reposts under NOTIFICATION_ID; hiding uses cancelAll, which removes every
	 * notification this app has posted, not only the sidebar one.
	 */
	public static void updateNotification(Context context, boolean isShow) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (isShow) {
			nm.notify(NOTIFICATION_ID, getNotification(context));
		} else {
			nm.cancelAll();
		}
	}
	public static int getRemainBattery(Context context) {
		// Registering a null receiver for the sticky battery broadcast just returns its last value
		// without listening for updates.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Level is scaled to a percentage, e.g. level 45 with scale 50 gives 90. Missing extras
		// default to 100 each, which gives 100%.
		return (level * 100) / scale;
	}
	/**
	 * Maps a percentage from 0 to 100 to an image; the array has 101 entries so index n uses image
	 * n, with 0 and 1 both using the first image.
	 */
	private static int getImageBattery(int percent){
		int []listImage=new int[]{R.drawable.ic_battery_1,R.drawable.ic_battery_1,R.drawable.ic_battery_2,R.drawable.ic_battery_3,R.drawable.ic_battery_4,
				R.drawable.ic_battery_5,R.drawable.ic_battery_6,R.drawable.ic_battery_7,R.drawable.ic_battery_8,R.drawable.ic_battery_9,
				R.drawable.ic_battery_10,R.drawable.ic_battery_11,R.drawable.ic_battery_12,R.drawable.ic_battery_13,R.drawable.ic_battery_14,
				R.drawable.ic_battery_15,R.drawable.ic_battery_16,R.drawable.ic_battery_17,R.drawable.ic_battery_18,R.drawable.ic_battery_19,
				R.drawable.ic_battery_20,R.drawable.ic_battery_21,R.drawable.ic_battery_22,R.drawable.ic_battery_23,R.drawable.ic_battery_24,
				R.drawable.ic_battery_25,R.drawable.ic_battery_26,R.drawable.ic_battery_27,R.drawable.ic_battery_28,R.drawable.ic_battery_29,
				R.drawable.ic_battery_30,R.drawable.ic_battery_31,R.drawable.ic_battery_32,R.drawable.ic_battery_33,R.drawable.ic_battery_34,
				R.drawable.ic_battery_35,R.drawable.ic_battery_36,R.drawable.ic_battery_37,R.drawable.ic_battery_38,R.drawable.ic_battery_39,
				R.drawable.ic_battery_40,R.drawable.ic_battery_41,R.drawable.ic_battery_42,R.drawable.ic_battery_43,R.drawable.ic_battery_44,
				R.drawable.ic_battery_45,R.drawable.ic_battery_46,R.drawable.ic_battery_47,R.drawable.ic_battery_48,R.drawable.ic_battery_49,
				R.drawable.ic_battery_50,R.drawable.ic_battery_51,R.drawable.ic_battery_52,R.drawable.ic_battery_53,R.drawable.ic_battery_54,
				R.drawable.ic_battery_55,R.drawable.ic_battery_56,R.drawable.ic_battery_57,R.drawable.ic_battery_58,R.drawable.ic_battery_59,
				R.drawable.ic_battery_60,R.drawable.ic_battery_61,R.drawable.ic_battery_62,R.drawable.ic_battery_63,R.drawable.ic_battery_64,
				R.drawable.ic_battery_65,R.drawable.ic_battery_66,R.drawable.ic_battery_67,R.drawable.ic_battery_68,R.drawable.ic_battery_69,
				R.drawable.ic_battery_70,R.drawable.ic_battery_71,R.drawable.ic_battery_72,R.drawable.ic_battery_73,R.drawable.ic_battery_74,
				R.drawable.ic_battery_75,R.drawable.ic_battery_76,R.drawable.ic_battery_77,R.drawable.ic_battery_78,R.drawable.ic_battery_79,
				R.drawable.ic_battery_80,R.drawable.ic_battery_81,R.drawable.ic_battery_82,R.drawable.ic_battery_83,R.drawable.ic_battery_84,
				R.drawable.ic_battery_85,R.drawable.ic_battery_86,R.drawable.ic_battery_87,R.drawable.ic_battery_88,R.drawable.ic_battery_89,
				R.drawable.ic_battery_90,R.drawable.ic_battery_91,R.drawable.ic_battery_92,R.drawable.ic_battery_93,R.drawable.ic_battery_94,
				R.drawable.ic_battery_95,R.drawable.ic_battery_96,R.drawable.ic_battery_97,R.drawable.ic_battery_98,R.drawable.ic_battery_99,R.drawable.ic_battery_100};
		return listImage[percent];
	}
	/**
	 * Uses the application icon when no class name is given, otherwise the activity icon. Only a
	 * BitmapDrawable is returned; other drawable types and lookup errors give null.
	 */
	public static Drawable getComponentIcon(Context context, String mPackageName, String mClassName) {
		try {
			Drawable icon;
			if (TextUtils.isEmpty(mClassName)) {
				icon = context.getPackageManager().getApplicationIcon(mPackageName);
			} else {
				ComponentName componentName = new ComponentName(mPackageName, mClassName);
				icon = context.getPackageManager().getActivityIcon(componentName);
			}
			if (icon != null && icon instanceof BitmapDrawable) {
				return icon;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	/**
	 * A package that is not installed makes getApplicationInfo throw, which is caught and leaves
	 * the result false.
	 */
	public static boolean existPackage(Context context, String packageName) {
		boolean result = false;
		try {
			result = context.getPackageManager().getApplicationInfo(packageName, 0) != null;
		} catch (Throwable nameNotFoundException) {
		}
		return result;
	}
	/**
	 * An empty class name falls back to the package's launch intent, which can be null; an
	 * explicit class name always builds a component intent.
	 */
	public static Intent getLaunchIntent(Context context, String packageName, String className) {
		Intent launchIntent;
		if (TextUtils.isEmpty(className)) {
			launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		} else {
			launchIntent = new Intent().setComponent(new ComponentName(packageName, className));
		}
		if (launchIntent != null) {
			// Every non-null intent gets ACTION_MAIN, the HOME category and
			// FLAG_ACTIVITY_NEW_TASK; the new-task flag is required when starting an activity from
			// a non-activity context such as the sidebar service.
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_HOME);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return launchIntent;
	}
	/**
	 * Loads the application label, or the activity label when a class name is given; any lookup
	 * failure returns an empty string.
	 */
	public static String getName(Context context, String mPackageName, String mClassName) {
		String name = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			if (TextUtils.isEmpty(mClassName)) {
				name = packageManager.getApplicationInfo(mPackageName, 0).loadLabel(packageManager).toString();
			} else {
				ActivityInfo info = packageManager.getActivityInfo(new ComponentName(mPackageName, mClassName), 0);
				name = info.loadLabel(packageManager).toString();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return name;
	}
	/**
	 * Expresses value as hundredths of a percent of max, using integer division before conversion,
	 * e.g. 50 of 200 gives 2500. max must be non-zero or the division throws ArithmeticException.
	 */
	public static float convertToPercent(int value,int max){
		return value*10000/max;
	}
	/**
	 * Inverse of convertToPercent, e.g. 2500 with max 200 gives 50; the result is truncated toward
	 * zero.
	 */
	public static int convertToValue(float percent,int max){
		return (int) (max*percent/10000);
	}
	/**
	 * Splits an "&"-joined string, dropping empty pieces and later duplicates while keeping
	 * first-seen order, e.g. "a&&b&a" gives [a, b]. An empty input gives an empty list.
	 */
	public static ArrayList<String> convertToArray(String listString) {
		ArrayList<String> list = new ArrayList<String>();
		String[] t = listString.split("&");
		for (String string : t) {
			if (!TextUtils.isEmpty(string) && !list.contains(string)) {
				list.add(string);
			}
		}
		return list;
	}
	/**
	 * Joins with "&" and no trailing separator, so convertToArray can read the result back; an
	 * empty list gives an empty string.
	 */
	public static String convertToString(ArrayList<String> array) {
		String list = new String();
		for (int i=0;i<array.size();i++) {
			String text=array.get(i);
			if(i==array.size()-1){
				list += text;
			}else{
				list += text+"&";
			}
		}
		return list;
	}
	/**
	 * Parses "@"-separated ids through ActionFactory and keeps an action only if it reports
	 * feature support and the running SDK lies within its inclusive [min, max] pair. A non-numeric
	 * id or any failure while creating an action skips that id silently.
	 */
	public static ArrayList<Action> convertToAction(String listString) {
		ArrayList<Action> list = new ArrayList<Action>();
		String[] t = listString.split("@");
		for (String id : t) {
			try{
				Action action=ActionFactory.create(Integer.parseInt(id));
				int[] supportsdk=action.getSupportSdks();
					if(action.isSupportFeature() && supportsdk[0]<=Build.VERSION.SDK_INT && supportsdk[1]>=Build.VERSION.SDK_INT){
						list.add(action);
					}
			}catch(Throwable e){
				
			}
		}
		return list;
	}
	/**
	 * Returns the raw numeric ids from an "@"-joined string without creating actions; pieces that
	 * fail to parse are skipped.
	 */
	public static ArrayList<Integer> convertToActionId(String listString) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		String[] t = listString.split("@");
		for (String id : t) {
			try{
				list.add(Integer.parseInt(id));				
			}catch(Throwable e){
				
			}
		}
		return list;
	}
	/**
	 * Joins action ids with "@" in list order, producing the format convertToAction and
	 * convertToActionId read.
	 */
	public static String actionConvertToString(ArrayList<Action> array) {
		String list = new String();
		for (int i=0;i<array.size();i++) {
			Action action=array.get(i);
			if(i==array.size()-1){
				list += action.getId();
			}else{
				list += action.getId()+"@";
			}
		}
		return list;
	}
    /**
     * Returns the folder drawable at index key of the ic_folders array, or null when key is
     * outside it; the TypedArray is recycled on both paths, after the drawable is read.
     */
    public static Drawable getFolderIcon(Context context, int key) {
        TypedArray a = context.getResources().obtainTypedArray(R.array.ic_folders);
        Drawable d = null;
        if (key >= 0 && key < a.length()) {
            d = a.getDrawable(key);
        }
        a.recycle();
        return d;
    }

	/**
	 * Starts the sidebar service and marks the sidebar shown when Config is enabled, otherwise
	 * stops the service.
	 */
	public static void controllApp(Context context){
        if (Config.get(context).isEnabled()) {
            context.startService(new Intent(context, SidebarService.class));
            Config.get(context).setShow(true);
        } else {
            context.stopService(new Intent(context, SidebarService.class));
        }
	}
	/**
	 * Reports the system's currently available memory in bytes as given by
	 * ActivityManager.MemoryInfo.
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mMemoryInfo);
		return mMemoryInfo.availMem;	
	}
	/**
	 * An id of -1 means no bookmark and returns null without querying. When several rows match,
	 * the icon from the last one wins.
	 */
	public static Drawable getIconBookMark(Context context,long _id){	
		Drawable icon = null;
		if(_id != -1){
			String[] projection = new String[] { Browser.BookmarkColumns.FAVICON};
			Cursor cur = context.getContentResolver().query(Browser.BOOKMARKS_URI, projection, Browser.BookmarkColumns.BOOKMARK + " = 1  AND _id= "+_id,null,null);
			try {
				if (cur != null && cur.moveToFirst()) {
					do {
						byte[] b = cur.getBlob(0);
						icon = new BitmapDrawable(BitmapFactory.decodeByteArray(b, 0, b.length));
					} while (cur.moveToNext());
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				tryClose(cur);
			}
		}
		return icon;
	}
	/**
	 * Returns null for id -1 but an empty string when the query finds no matching bookmark, so
	 * callers can tell the two cases apart.
	 */
	public static String getTitleBookMark(Context context,long _id){	
		String title=null;
		if(_id != -1){
			String[] projection = new String[] { Browser.BookmarkColumns.TITLE};
			Cursor cur = context.getContentResolver().query(Browser.BOOKMARKS_URI, projection, Browser.BookmarkColumns.BOOKMARK + " = 1  AND _id= "+_id,null,null);
			title="";
			try {
				if (cur != null && cur.moveToFirst()) {
					do {
						title=cur.getString(0);
					} while (cur.moveToNext());
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				tryClose(cur);
			}
		}
		return title;
	}
	/**
	 * Asks the system uninstaller to remove the package; the user confirms in that screen, and a
	 * failure to start it is only logged.
	 */
	public static void uninstallApp(Context context,String packName){
		Uri packageURI = Uri.fromParts("package",packName, null);
		Intent it = new Intent(Intent.ACTION_DELETE, packageURI);
		try{
			context.startActivity(it);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns total RAM in megabytes, reading /proc/meminfo only until a value has been cached
	 * under "ram_memory"; synchronized so concurrent first calls do not read and write the cache
	 * together.
	 */
	public static synchronized int readTotalRam(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final String KEY = "ram_memory";
		int value = pref.getInt(KEY, -1);
		if (value == -1) {
			RandomAccessFile reader = null;
			try {
				reader = new RandomAccessFile("/proc/meminfo", "r");
				// The first meminfo line looks like "MemTotal:  1024000 kB"; cutting at " kB" and
				// taking the last space-separated token leaves "1024000", which divided by 1024
				// gives 1000.
				String[] trm = reader.readLine().split(" kB")[0].split(" ");
				value = Integer.parseInt(trm[trm.length - 1]);
				value = Math.round(value / 1024);
				// The value is cached only after a successful read; on IOException it stays -1 and
				// the next call tries the file again.
				pref.edit().putInt(KEY, value).commit();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return value;
	}

	/**
	 * Chooses the larger of two fixed sizes when total RAM is above 300 MB; a failed read, which
	 * returns -1, selects the smaller.
	 */
	public static int getSizeCache(Context context) {
		return readTotalRam(context) > 300 ? 4194304 : 2097152;
	}
	
	/**
	 * Converts the per-app memory class in megabytes to bytes and takes an eighth, e.g. a class of
	 * 64 gives 67108864 bytes and a size of 8388608.
	 */
	public static int onSize(Context context){
		// Memory cache size (1/8 of the memory class)
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final int memoryClassBytes = manager.getMemoryClass() * 1024 * 1024;
		final int memoryCacheSize = memoryClassBytes / 8;
		return memoryCacheSize;
	}
	/**
	 * Builds launch actions for recent tasks, skipping whitelisted and uninstalled packages. One
	 * extra task is requested, but the result is not trimmed to num, so up to num + 1 items may
	 * come back.
	 */
	public static ArrayList<Action> getListApplicationRecent (Context context,int num) {
		ArrayList<Action> listAppRecent=new ArrayList<Action>();
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<String> listIgnore = convertToArray(Config.get(context).getWhitelistApp());
		try {
			List<ActivityManager.RecentTaskInfo> list1 = mAm.getRecentTasks(num + 1,ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			for (ActivityManager.RecentTaskInfo recentInfo : list1) {
				if (!listIgnore.contains(recentInfo.baseIntent.getComponent().getPackageName())) {
					if (existPackage(context, recentInfo.baseIntent.getComponent().getPackageName())) {
						AppLaunchAction appLaunch = new AppLaunchAction(recentInfo.baseIntent.getComponent().getPackageName(), recentInfo.baseIntent.getComponent().getClassName());
						listAppRecent.add(appLaunch);
					}
				}				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return listAppRecent;		
	}
	/**
	 * Kills background processes that are neither whitelisted nor this app, then returns a message
	 * with the number killed and the available memory afterwards.
	 */
	public static String killAllApp(Context context){
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> mListRunning = mAm.getRunningAppProcesses();
		ArrayList<String> listIgnore = convertToArray(Config.get(context).getWhitelistApp());
		int count = 0;
		for (ActivityManager.RunningAppProcessInfo ti : mListRunning) {
			if (!listIgnore.contains(ti.processName) && !ti.processName.equals(context.getPackageName())) {
				try{
					if(!ti.processName.equals(context.getPackageName())){
						// From Froyo on killBackgroundProcesses is used; older releases use
						// restartPackage instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							mAm.killBackgroundProcesses(ti.processName);
						} else {
							mAm.restartPackage(ti.processName);
						}
						// count only grows when the kill call returned without throwing; failures
						// are skipped silently.
						count++;
					}
				}catch(Exception e){
				}
			}
		}
		try {
			// A short pause gives the system time to reclaim memory before getAvailMemory is read
			// for the message.
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long a=getAvailMemory(context);
		return context.getString(R.string.kill_app, count, Formatter.formatFileSize(context, a));	
	}
	/**
	 * Adds every installed home-screen app to the whitelist stored in Config, so
	 * getListApplicationRecent and killAllApp then skip launchers; existing entries are kept and
	 * not duplicated.
	 */
	public static void setlistLauncherIgnore(Context context){
		ArrayList<String> listApp=convertToArray(Config.get(context).getWhitelistApp());
		Intent mIntent= new Intent();
		mIntent.setAction(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> acts=context.getPackageManager().queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : acts) {
			if(!listApp.contains(resolveInfo.activityInfo.packageName)){
				listApp.add(resolveInfo.activityInfo.packageName);
			}
		}
		Config.get(context).setWhiteListApp(convertToString(listApp));
	
	}
	/**
	 * True for exactly the type codes 4, 5, 7, 8, 9 and 11; any other value, including negatives,
	 * gives false.
	 */
	public static boolean isFolderSpecial(int type){
		return type==5 || type==8
				|| type==7 || type==9
				|| type==4 || type==11;
	}
	public static final void log(Object src, String fmt, Object... args) {
	}
	/**
	 * Reports the lock screen as secured if any of three checks holds: a secure keyguard on API 16
	 * and above, restricted keyguard input mode, or a non-zero lock-pattern setting.
	 */
	@TargetApi(16)
    public static boolean isLockscreenSecured(Context context) {
        boolean locked = false;
        KeyguardManager mm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 16) {
            locked |= mm.isKeyguardSecure();
        }
        locked |= mm.inKeyguardRestrictedInputMode();

        // The pattern setting defaults to 0 when absent, so a missing entry does not count as
        // locked.
        locked |= Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.LOCK_PATTERN_ENABLED, 0) > 0;

        return locked;
    }
}
