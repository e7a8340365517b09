/*
 * Maps the numeric action ids in IDS to concrete Action subclasses and builds the pickable action
 * lists for the settings screens. create turns a stored id, and optionally its extra string, back
 * into an instance. getListSetting and getListSettingSpecial build fresh instances in a fixed
 * display order and pass each one through addAction. addAction keeps an action only if it reports
 * feature support and its SDK range covers the running device.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.os.Build;

import com.belrolia.sidebar.model.action.AirplaneAction;
import com.belrolia.sidebar.model.action.AppLaunchAction;
import com.belrolia.sidebar.model.action.AutoRotateAction;
import com.belrolia.sidebar.model.action.BluetoothAction;
import com.belrolia.sidebar.model.action.BluetoothSettingAction;
import com.belrolia.sidebar.model.action.BluetoothTetheringAction;
import com.belrolia.sidebar.model.action.BookMarkAction;
import com.belrolia.sidebar.model.action.BootLoaderAction;
import com.belrolia.sidebar.model.action.ContactAction;
import com.belrolia.sidebar.model.action.FlashLightAction;
import com.belrolia.sidebar.model.action.GPSAction;
import com.belrolia.sidebar.model.action.KillAppAction;
import com.belrolia.sidebar.model.action.LastcallAction;
import com.belrolia.sidebar.model.action.LockScreenAction;
import com.belrolia.sidebar.model.action.MobileDataAction;
import com.belrolia.sidebar.model.action.PowerOffAction;
import com.belrolia.sidebar.model.action.RebootAction;
import com.belrolia.sidebar.model.action.RecoveryAction;
import com.belrolia.sidebar.model.action.SyncNowAction;
import com.belrolia.sidebar.model.action.UsbTetheringAction;
import com.belrolia.sidebar.model.action.VibrateAction;
import com.belrolia.sidebar.model.action.WiFiAction;
import com.belrolia.sidebar.model.action.WiFiTetheringAction;
import com.belrolia.sidebar.model.action.WifiSettingAction;
import com.belrolia.sidebar.model.action.special.AnalogClockAction;
import com.belrolia.sidebar.model.action.special.AppWidgetAction;
import com.belrolia.sidebar.model.action.special.BrightnessAction;
import com.belrolia.sidebar.model.action.special.CalenderSpecialAction;
import com.belrolia.sidebar.model.action.special.CallSpecialAction;
import com.belrolia.sidebar.model.action.special.DashClockAction;
import com.belrolia.sidebar.model.action.special.DigitalClockAction;
import com.belrolia.sidebar.model.action.special.DividerAction;
import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.model.action.special.GoogleSearchAction;
import com.belrolia.sidebar.model.action.special.MessageSpecialAction;
import com.belrolia.sidebar.model.action.special.RecentSpecialAction;
import com.belrolia.sidebar.model.action.special.SettingCollection;

import java.util.ArrayList;

public class ActionFactory {
    /**
     * Stable numeric ids for each action type. They are the values kept in Action.id and written
     * first by Action.flatten, so renumbering one would make stored entries rebuild as a different
     * action or none. Built-in types use 1 to 37, and shortcuts, folders and app launches use the
     * separate values 100, 99999 and 88888.
     */
    public static interface IDS {
        public static final int ID_AIRPLANE_MODE = 1;
        public static final int ID_WIFI = 2;
        public static final int ID_BLUETOOTH = 3;
        public static final int ID_MOBILEDATA = 4;
        public static final int ID_GPS = 5;
        public static final int ID_AUTO_ROTATE = 6;
        public static final int ID_BATTERY = 7;
        public static final int ID_BRIGHNESS = 8;
        public static final int ID_CONTACT = 9;
        public static final int ID_BLUETOOTH_SETTINGS = 10;
        public static final int ID_WIFI_SETTINGS = 11;
        public static final int ID_SYNC_NOW = 12;
        public static final int ID_LAST_CALL = 13;
        public static final int ID_VIBRATE = 14;
        public static final int ID_BOOK_MARK = 15;
        public static final int ID_POWEROFF = 16;
        public static final int ID_FLASH_LIGHT = 17;
        public static final int ID_LOCK_SCREEN = 18;
        public static final int ID_REBOOT_ACTION = 19;
        public static final int ID_DIGITAL_CLOCK = 20;
        public static final int ID_ANALOG_CLOCK = 21;
        public static final int ID_APP_WIDGET = 22;
        public static final int ID_SETTING_COLLECTION = 23;
        public static final int ID_CALL_SPECIAL = 24;
        public static final int ID_MESSAGE_SPEACIAL = 25;
        public static final int ID_APP_RECENT_SPEACIAL = 26;
        public static final int ID_KILL_APP = 27;
        public static final int ID_DASH_CLOCK = 28;
        public static final int ID_CALENDER_EVENT = 29;
        public static final int ID_PURCHASE = 30;
        public static final int ID_DIVIDER = 31;
        public static final int ID_BOOTLOADER = 32;
        public static final int ID_RECOVERY = 33;
        public static final int ID_WIFI_TETHERING = 34;
        public static final int ID_BLUETOOTH_TETHERING = 35;
        public static final int ID_USB_TETHERING = 36;
        public static final int ID_GOOGLE_SEARCH = 37;

        public static final int ID_SHORTCUT = 100;
        public static final int ID_FOLDER = 99999;
        public static final int ID_APP_LAUNCH = 88888;
    }

    /**
     * Rebuilds an action from its stored id and extra. unflatten runs only when the id is known,
     * and an unknown id returns null without reading extra.
     */
    public static Action create(int id, String extra) {
        Action action = create(id);
        if (action != null) {
            action.unflatten(extra);
        }
        return action;
    }

    /**
     * Plain id-to-class switch that always returns a new instance. It does not set barId,
     * parentId, order or extra. Any id without a case, including the IDS value 7, falls through
     * and returns null, so callers must check the result.
     */
    public static Action create(int id) {
        Action action = null;
        switch (id) {
            case IDS.ID_AIRPLANE_MODE:
                action = new AirplaneAction();
                break;
            case IDS.ID_BLUETOOTH:
                action = new BluetoothAction();
                break;
            case IDS.ID_MOBILEDATA:
                action = new MobileDataAction();
                break;
            case IDS.ID_GPS:
                action = new GPSAction();
                break;
            case IDS.ID_WIFI:
                action = new WiFiAction();
                break;
            case IDS.ID_AUTO_ROTATE:
                action = new AutoRotateAction();
                break;
            case IDS.ID_BRIGHNESS:
                action = new BrightnessAction();
                break;
            case IDS.ID_BLUETOOTH_SETTINGS:
                action = new BluetoothSettingAction();
                break;
            case IDS.ID_WIFI_SETTINGS:
                action = new WifiSettingAction();
                break;
            case IDS.ID_SYNC_NOW:
                action = new SyncNowAction();
                break;
            case IDS.ID_LAST_CALL:
                action = new LastcallAction();
                break;
            case IDS.ID_VIBRATE:
                action = new VibrateAction();
                break;
            case IDS.ID_BOOK_MARK:
                action = new BookMarkAction();
                break;
            case IDS.ID_POWEROFF:
                action = new PowerOffAction();
                break;
            case IDS.ID_FLASH_LIGHT:
                action = new FlashLightAction();
                break;
            case IDS.ID_LOCK_SCREEN:
                action = new LockScreenAction();
                break;
            case IDS.ID_REBOOT_ACTION:
                action = new RebootAction();
                break;
            case IDS.ID_CONTACT:
                action = new ContactAction();
                break;
            case IDS.ID_ANALOG_CLOCK:
                action = new AnalogClockAction();
                break;
            case IDS.ID_DIGITAL_CLOCK:
                action = new DigitalClockAction();
                break;
            case IDS.ID_APP_WIDGET:
                action = new AppWidgetAction();
                break;
            case IDS.ID_SETTING_COLLECTION:
                action = new SettingCollection();
                break;
            case IDS.ID_MESSAGE_SPEACIAL:
                action = new MessageSpecialAction();
                break;
            case IDS.ID_CALL_SPECIAL:
                action = new CallSpecialAction();
                break;
            case IDS.ID_APP_RECENT_SPEACIAL:
                action = new RecentSpecialAction();
                break;
            case IDS.ID_FOLDER:
                action = new FolderAction();
                break;
            case IDS.ID_KILL_APP:
                action = new KillAppAction();
                break;
            case IDS.ID_DASH_CLOCK:
                action = new DashClockAction();
                break;
            case IDS.ID_CALENDER_EVENT:
                action = new CalenderSpecialAction();
                break;
            // PurchaseAction and ShortcutAction are resolved from this package, while the other
            // classes are imported from the action packages.
            case IDS.ID_PURCHASE:
                action = new PurchaseAction();
                break;
            case IDS.ID_DIVIDER:
                action = new DividerAction();
                break;
            case IDS.ID_RECOVERY:
                action = new RecoveryAction();
                break;
            case IDS.ID_BOOTLOADER:
                action = new BootLoaderAction();
                break;
            case IDS.ID_USB_TETHERING:
                action = new UsbTetheringAction();
                break;
            case IDS.ID_WIFI_TETHERING:
                action = new WiFiTetheringAction();
                break;
            case IDS.ID_BLUETOOTH_TETHERING:
                action = new BluetoothTetheringAction();
                break;

            case IDS.ID_GOOGLE_SEARCH:
                action = new GoogleSearchAction();
                break;

            case IDS.ID_SHORTCUT:
                action = new ShortcutAction();
                break;
            case IDS.ID_APP_LAUNCH:
                action = new AppLaunchAction();
                break;
        }
        return action;
    }

    /**
     * Builds the regular settings list. The call order below is the display order, and entries the
     * device does not support are dropped without leaving a gap. Every call returns new instances,
     * so callers may change them freely.
     */
    public static ArrayList<Action> getListSetting(Context context) {
        ArrayList<Action> actions = new ArrayList<Action>();
        addAction(context, actions, new WiFiAction());
        addAction(context, actions, new MobileDataAction());
        addAction(context, actions, new BluetoothAction());
        addAction(context, actions, new AutoRotateAction());
        addAction(context, actions, new BrightnessAction());
        addAction(context, actions, new AirplaneAction());
        addAction(context, actions, new GPSAction());
        addAction(context, actions, new SyncNowAction());
        addAction(context, actions, new VibrateAction());
        addAction(context, actions, new KillAppAction());

        addAction(context, actions, new LockScreenAction());

        addAction(context, actions, new WiFiTetheringAction());
        addAction(context, actions, new UsbTetheringAction());


        addAction(context, actions, new DigitalClockAction());
        addAction(context, actions, new AnalogClockAction());

        addAction(context, actions, new WifiSettingAction());
        addAction(context, actions, new BluetoothSettingAction());

        addAction(context, actions, new LastcallAction());
        addAction(context, actions, new FlashLightAction());
        addAction(context, actions, new PowerOffAction());
        addAction(context, actions, new RebootAction());

        addAction(context, actions, new BootLoaderAction());
        addAction(context, actions, new RecoveryAction());

        return actions;
    }

    /**
     * Builds the list of special entries: call, message, recent apps and calendar, in that order,
     * filtered the same way as the regular list.
     */
    public static ArrayList<Action> getListSettingSpecial(Context context) {
        ArrayList<Action> actions = new ArrayList<Action>();
        addAction(context, actions, new CallSpecialAction());
        addAction(context, actions, new MessageSpecialAction());
        addAction(context, actions, new RecentSpecialAction());
        addAction(context, actions, new CalenderSpecialAction());
        return actions;
    }

    /**
     * Both ends of the range are inclusive. For example, a range of {14, 18} keeps the action on
     * SDK 14 through 18 and drops it on SDK 19. The default range {0, Integer.MAX_VALUE} accepts
     * any device, so only isSupportFeature can exclude such an action.
     */
    private static void addAction(Context context, ArrayList<Action> actions, Action action) {
        int[] supportsdk = action.getSupportSdks();
        if (action.isSupportFeature() && supportsdk[0] <= Build.VERSION.SDK_INT
                && supportsdk[1] >= Build.VERSION.SDK_INT) {
            actions.add(action);
        }
    }

}
