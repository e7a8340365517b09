/*
 * Plain record of one call-log or SMS entry; mType holds one of the TYPE_ values, 0–1 for SMS and
 * 2–4 for calls.
 */
package com.belrolia.sidebar.model;

public class ContactHistory {

    // const define for call logs
    public static final int TYPE_CALL_IN = 2;
    public static final int TYPE_CALL_OUT = 3;
    public static final int TYPE_CALL_MISSED = 4;

    // for sms
    public static final int TYPE_SMS_IN = 0;
    public static final int TYPE_SMS_OUT = 1;

    public int mType;
    public long mTime;
    public long mDuration;
    public String mAddress;
    public String mContent;
}
