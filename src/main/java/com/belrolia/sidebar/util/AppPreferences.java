/*
 * Reads and writes the app's settings. Each getter or setter makes a fresh BooleanPref, IntPref,
 * FloatPref, LongPref or StringPref for one key and passes the default that applies when nothing
 * is stored. Keys come either from string resources, given as an id or resolved with getString, or
 * from literal strings. Each getter and setter pair uses the same key form. No value is cached
 * here, so every read goes to the preference store. getInstance shares one instance, while the
 * public constructor also allows separate ones over other contexts.
 */
package com.belrolia.sidebar.util;

import android.content.Context;

import com.mivavan.pref.BooleanPref;
import com.mivavan.pref.FloatPref;
import com.mivavan.pref.IntPref;
import com.mivavan.pref.LongPref;
import com.mivavan.pref.StringPref;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;

public class AppPreferences {
    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    private static AppPreferences instance;

    /**
     * The first caller's context is kept in the shared instance; later calls return that instance
     * whatever context they pass.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public float getPositionSidebar(){
        return new FloatPref(context, R.string.key_position_sidebar).getFloat2(0);
    }

    public void setSidebarPosition(float value){
        new FloatPref(context, R.string.key_position_sidebar).setFloat(value);
    }

    public float getPercentHeightSidebar(){
        // Defaults to 10000 when nothing has been stored.
        return new FloatPref(context, R.string.key_percent_height_sidebar).getFloat2(10000);
    }

    // convert to side bar new
    public boolean isConvertToSideBar() {
        return new BooleanPref(context, context.getString(R.string.key_convert_to_side_bar_new)).getBoolean2(false);
    }
    public void setConvertToSideBar(boolean value) {
        new BooleanPref(context, context.getString(R.string.key_convert_to_side_bar_new)).setBoolean(value);
    }

    // hiding on lockscreen
    public boolean isHidingOnLockscreen(){
        return new BooleanPref(context, R.string.key_hiding_on_lockscreen).getBoolean2(false);
    }
    public void setHidingOnLockscreen(boolean value){
        new BooleanPref(context, R.string.key_hiding_on_lockscreen).setBoolean(value);
    }
    // hide on lockscreen
    public boolean isHideOnLockscreen() {
        return new BooleanPref(context, R.string.key_hide_on_lockscreen).getBoolean2(false);
    }

    public void setHideOnLockscreen(boolean value) {
        new BooleanPref(context, R.string.key_hide_on_lockscreen).setBoolean(value);
    }

    // dimming screen
    public boolean isDimming() {
        return new BooleanPref(context, context.getString(R.string.key_dimming)).getBoolean2(true);
    }

    public float getDimmingValue() {
        // The value is stored as text. The preset 0.5 is also the result when the stored text does
        // not parse, e.g. "abc" gives 0.5.
        float value = 0.5f;
        try {
            value = Float.parseFloat(new StringPref(context, R.string.key_dimming_value).getString2("0.5"));
        } catch (NumberFormatException e) {
        }
        return value;
    }
    // hint

    public void setShowHint(boolean value) {
        new BooleanPref(context, R.string.key_show_hint).setBoolean(value);
    }
    public boolean isHintOnLongClick() {
        return new BooleanPref(context, "KEY_HINT_ON_LONG_CLICK").getBoolean2(true);
    }

    public void setHintOnLongClick(boolean value) {
        new BooleanPref(context, "KEY_HINT_ON_LONG_CLICK").setBoolean(value);
    }
    // buy
    public boolean isPurchased() {
        return new BooleanPref(context, "KEY_PURCHASED").getBoolean2(false);
    }

    // fix bug error position
    public void setFixBugErrorPosition(boolean value) {
        new BooleanPref(context, context.getString(R.string.key_fix_bug_error_position)).setBoolean(value);
    }

    public boolean isFixBugErrorPosition() {
        return new BooleanPref(context, context.getString(R.string.key_fix_bug_error_position)).getBoolean2(true);
    }

    public boolean isShowFullHeightBar() {
        return new BooleanPref(context, context.getString(R.string.key_show_full_height_bar)).getBoolean2(false);
    }

    public boolean isShowBarHoverIndicator() {
        return new BooleanPref(context, context.getString(R.string.key_show_bar_hover_indicator)).getBoolean2(true);
    }

    // unlock screen when do action
    public boolean isUnlockScreenWhenDoAction() {
        return new BooleanPref(context, context.getString(R.string.key_unlock_screen_when_do_action)).getBoolean2(true);
    }

    public void setBeforeV2(boolean value) {
        new BooleanPref(context, "KEY_BEFORE_V2").setBoolean(value);
    }

    public boolean isBeforeV2() {
        return new BooleanPref(context, "KEY_BEFORE_V2").getBoolean2(false);
    }

    public boolean isEnableAnalytics() {
        return new BooleanPref(context, R.string.key_enable_analytics).getBoolean2(true);
    }
    public boolean isLoadDataDefault() {
        return new BooleanPref(context, R.string.key_load_data_default).getBoolean2(false);
    }
    public void setLoadDataDefault(boolean value){
        new BooleanPref(context, R.string.key_load_data_default).setBoolean(value);
    }

    public void setCollapseWidth(int value){
        new IntPref(context, R.string.key_width_collapse_sidebar).setInt(value);
    }
    // enabling the app also shows the side bar
    public void setEnabled(boolean value){
        // The show flag is written before the enable flag, so both hold the same value afterwards.
        setShowSideBar(value);
        new BooleanPref(context, R.string.key_enable_app).setBoolean(value);
    }
    /**
     * Reads a key separate from isShowSideBar, so the bar flag can later change alone through
     * setShowSideBar.
     */
    public boolean isEnabled(){
        return new BooleanPref(context, R.string.key_enable_app).getBoolean2(false);
    }

    public boolean isShowSideBar(){
        return new BooleanPref(context, R.string.key_show_side_bar).getBoolean2(false);
    }

    public void setShowSideBar(boolean value){
        new BooleanPref(context, R.string.key_show_side_bar).setBoolean(value);
    }

    public boolean isShowPersistentNotification(){
        return new BooleanPref(context, R.string.key_show_persistent_notification).getBoolean2(true);
    }

    public int getNotificationIcon(){
        try {
            // Stored as text; any failure while reading or parsing, e.g. the text "x", returns 0.
            return Integer.parseInt(new StringPref(context, R.string.key_notification_icon).getString2("0"));
        }catch (Throwable t){
            return 0;
        }
    }

    public void setWayToOpenBar(int option){
        new IntPref(context, R.string.key_way_to_open_bar).setInt(option);
    }

    public int getWayToOpenBar(){
        // With nothing stored, all four opening gestures are allowed, since the default combines
        // the four BarModel flags with bitwise or.
        return new IntPref(context, R.string.key_way_to_open_bar).getInt2((BarModel.FLAG_SCROLL | BarModel.FLAG_FLING | BarModel.FLAG_LONG_PRESS | BarModel.FLAG_DOUBLE_TAP));
    }

    public int getCollapseWidth(){
        // getDimension gives pixels as a float, and the cast drops the fraction, e.g. 12.75
        // becomes 12.
        int defaultValue = (int) context.getResources().getDimension(R.dimen.super_view_collapse_width_default);
        return new IntPref(context, R.string.key_width_collapse_sidebar).getInt2(defaultValue);
    }

    public void setTimeValue(long value){
        new LongPref(context, "xxxyyyzzz").setLong(value);
    }

    public long getTimeValue(){
        // Returns 0 until setTimeValue has stored a value.
        return new LongPref(context, "xxxyyyzzz").getLong2(0);
    }

    public  boolean isPositionZero(){
        // Also true when no position is stored, since the default is 0.
        return getSidebarPosition() == 0;
    }
    public int getSidebarPosition(){
        return new IntPref(context, R.string.key_sidebar_position).getInt2(0);
    }

    public String getWhitelist(){
        // An empty string when nothing has been stored.
        return new StringPref(context, R.string.key_list_while_list).getString2("");
    }

    public void setWhitelist(String value){
        new StringPref(context, R.string.key_list_while_list).setString(value);
    }

    public boolean isTrialOneDay(){
        return new BooleanPref(context, "key_trial_1_day_").getBoolean2(false);
    }

    public void setTrialOneDay(Boolean value){
        new BooleanPref(context, "key_trial_1_day_").setBoolean(value);
    }

    public void setTrialTime(long value){
        new LongPref(context, "key_time_trial_1_day_").setLong(value);
    }

    public long getTrialTime(){
        // Returns 0 until setTrialTime stores a value; isTrialOneDay reads a separate flag and is
        // not derived from this.
        return new LongPref(context, "key_time_trial_1_day_").getLong2(0);
    }


}
