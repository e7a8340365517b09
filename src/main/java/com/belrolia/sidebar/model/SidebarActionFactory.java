/*
 * Maps integer action ids to new SidebarAction instances and builds the fixed candidate lists the
 * app offers. create is a plain switch that makes one fresh object per call, and createWithTag
 * passes a tag to that result. getAllActions and getHelperActions construct their candidates
 * directly, keeping each one only if addIfSupported accepts it for the running SDK.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.os.Build;

import com.belrolia.sidebar.model.action.AirplaneModeAction;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.AutoRotationAction;
import com.belrolia.sidebar.model.action.BluetoothSettingsAction;
import com.belrolia.sidebar.model.action.BluetoothTetheringAction;
import com.belrolia.sidebar.model.action.BluetoothToggleAction;
import com.belrolia.sidebar.model.action.BookmarkAction;
import com.belrolia.sidebar.model.action.BootloaderAction;
import com.belrolia.sidebar.model.action.CallAction;
import com.belrolia.sidebar.model.action.ContactAction;
import com.belrolia.sidebar.model.action.GpsToggler;
import com.belrolia.sidebar.model.action.KillAppAction;
import com.belrolia.sidebar.model.action.LockScreenAction;
import com.belrolia.sidebar.model.action.MobileDataAction;
import com.belrolia.sidebar.model.action.PowerOffAction;
import com.belrolia.sidebar.model.action.RebootAction;
import com.belrolia.sidebar.model.action.RecoveryAction;
import com.belrolia.sidebar.model.action.SyncAction;
import com.belrolia.sidebar.model.action.TorchAction;
import com.belrolia.sidebar.model.action.UsbTetheringAction;
import com.belrolia.sidebar.model.action.VibrateAction;
import com.belrolia.sidebar.model.action.WifiAction;
import com.belrolia.sidebar.model.action.WifiSettingsAction;
import com.belrolia.sidebar.model.action.WifiTetheringAction;
import com.belrolia.sidebar.model.action.builtin.AnalogClockAction;
import com.belrolia.sidebar.model.action.builtin.AppWidgetAction;
import com.belrolia.sidebar.model.action.builtin.BrightnessAction;
import com.belrolia.sidebar.model.action.builtin.CalendarAction;
import com.belrolia.sidebar.model.action.builtin.DigitalClockAction;
import com.belrolia.sidebar.model.action.builtin.DividerAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.model.action.builtin.GoogleSearchAction;
import com.belrolia.sidebar.model.action.builtin.RecentAppsAction;
import com.belrolia.sidebar.model.action.builtin.SettingsCollectionAction;
import com.belrolia.sidebar.model.action.builtin.SmsAction;
import com.belrolia.sidebar.model.action.special.DashClockAction;

import java.util.ArrayList;

public class SidebarActionFactory {
    /**
     * Ids with no case return null, so callers must check the result. These include 7, 38 to 99,
     * and anything else unlisted.
     */
    public static SidebarAction create(int actionId) {
        // Stays null when no case matches, which is how unknown ids reach the caller.
        SidebarAction action = null;
        // Each case builds a new instance, so two calls with the same id return distinct objects
        // that never share state.
        switch (actionId) {
            case 1: {
                action = new AirplaneModeAction();
                break;
            }
            case 2: {
                action = new WifiAction();
                break;
            }
            case 3: {
                action = new BluetoothToggleAction();
                break;
            }
            case 4: {
                action = new MobileDataAction();
                break;
            }
            case 5: {
                action = new GpsToggler();
                break;
            }
            case 6:{
                action = new AutoRotationAction();
                break;
            }
            case 8: {
                action = new BrightnessAction();
                break;
            }
            case 9: {
                action = new ContactAction();
                break;
            }
            case 10: {
                action = new BluetoothSettingsAction();
                break;
            }
            case 11: {
                action = new WifiSettingsAction();
                break;
            }
            case 12: {
                action = new SyncAction();
                break;
            }
            case 13: {
                action = new CallAction();
                break;
            }
            case 14: {
                action = new VibrateAction();
                break;
            }
            case 15: {
                action = new BookmarkAction();
                break;
            }
            case 16: {
                action = new PowerOffAction();
                break;
            }
            case 17: {
                action = new TorchAction();
                break;
            }
            case 18: {
                action = new LockScreenAction();
                break;
            }
            case 19: {
                action = new RebootAction();
                break;
            }
            case 20: {
                action = new DigitalClockAction();
                break;
            }
            case 21: {
                action = new AnalogClockAction();
                break;
            }
            case 22: {
                action = new AppWidgetAction();
                break;
            }
            case 23: {
                action = new SettingsCollectionAction();
                break;
            }
            case 24: {
                // Id 24 resolves to the builtin CallAction, a different class from the CallAction
                // imported for id 13; the full package name is needed because both share a simple
                // name.
                action = new com.belrolia.sidebar.model.action.builtin.CallAction();
                break;
            }
            case 25: {
                action = new SmsAction();
                break;
            }
            case 26: {
                action = new RecentAppsAction();
                break;
            }
            case 27: {
                action = new KillAppAction();
                break;
            }
            case 28: {
                action = new DashClockAction();
                break;
            }
            case 29: {
                action = new CalendarAction();
                break;
            }

            // UpgradeAction here and ShortcutAction below live in this same package, so they need
            // no import.
            case 30: {
                action = new UpgradeAction();
                break;
            }
            case 31: {
                action = new DividerAction();
                break;
            }
            case 32: {
                action = new BootloaderAction();
                break;
            }
            case 33: {
                action = new RecoveryAction();
                break;
            }
            case 34: {
                action = new WifiTetheringAction();
                break;
            }
            case 35: {
                action = new BluetoothTetheringAction();
                break;
            }
            case 36: {
                action = new UsbTetheringAction();
                break;
            }
            case 37: {
                action = new GoogleSearchAction();
                break;
            }
            // Ids jump from 37 to 100 and then to 88888 and 99999, outside the contiguous block
            // above.
            case 100: {
                action = new ShortcutAction();
                break;
            }
            case 88888: {
                action = new AppDetailsAction();
                break;
            }
            case 99999: {
                // The same FolderAction type that SidebarAction.setCallback accepts.
                action = new FolderAction();
                break;
            }
        }
        return action;
    }

    public static SidebarAction createWithTag(int actionId, String tag) {
        SidebarAction action = SidebarActionFactory.create(actionId);
        if (action != null) {
            // The tag goes to onTagChanged, not setTag; SidebarAction's own onTagChanged is empty,
            // so whether the tag is stored or used depends on the subclass. Unknown ids skip this
            // step and return null.
            action.onTagChanged(tag);
        }
        return action;
    }

    /**
     * Builds at most 22 candidates in a fixed order that becomes the list order; dropped
     * candidates shift later ones, so positions differ across devices and SDK levels. Ids such as
     * 9, 15 and 18 from create are not offered here.
     */
    public static ArrayList<SidebarAction> getAllActions(Context context) {
        ArrayList<SidebarAction> arrayList = new ArrayList<SidebarAction>();
        SidebarActionFactory.addIfSupported(context, arrayList, new WifiAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new MobileDataAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new BluetoothToggleAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new AutoRotationAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new BrightnessAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new AirplaneModeAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new GpsToggler());
        SidebarActionFactory.addIfSupported(context, arrayList, new SyncAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new VibrateAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new KillAppAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new WifiTetheringAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new UsbTetheringAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new DigitalClockAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new AnalogClockAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new WifiSettingsAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new BluetoothSettingsAction());
        // This is the CallAction from the action package, id 13 in create, not the builtin one
        // used in getHelperActions.
        SidebarActionFactory.addIfSupported(context, arrayList, new CallAction());

        // Torch and the power entries are appended last, so when kept they always follow the
        // toggles and settings.
        SidebarActionFactory.addIfSupported(context, arrayList, new TorchAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new PowerOffAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new RebootAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new BootloaderAction());
        SidebarActionFactory.addIfSupported(context, arrayList, new RecoveryAction());

        return arrayList;
    }

    /**
     * Keeps an action only if isSupported is true and the running SDK lies inside its getRange
     * pair, with both ends inclusive. Example: range {16, 20} keeps it on SDK 16 and 20 but drops
     * it on 21. The default {0, Integer.MAX_VALUE} accepts every SDK, which leaves isSupported as
     * the only test.
     */
    private static void addIfSupported(Context context, ArrayList<SidebarAction> arrayList, SidebarAction action) {
        int[] range = action.getRange();
        if (action.isSupported() && range[0] <= Build.VERSION.SDK_INT && range[1] >= Build.VERSION.SDK_INT) {
            arrayList.add(action);
        }
    }

    /**
     * Returns at most four helper entries, in the order call, SMS, recent apps and calendar, using
     * the same support filter as getAllActions.
     */
    public static ArrayList<SidebarAction> getHelperActions(Context context) {
        ArrayList<SidebarAction> list = new ArrayList<SidebarAction>();
        SidebarActionFactory.addIfSupported(context, list, new com.belrolia.sidebar.model.action.builtin.CallAction());
        SidebarActionFactory.addIfSupported(context, list, new SmsAction());
        SidebarActionFactory.addIfSupported(context, list, new RecentAppsAction());
        SidebarActionFactory.addIfSupported(context, list, new CalendarAction());
        return list;
    }
}
