package com.belrolia.sidebar.util.setting;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belrolia.sidebar.model.ContactHistory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static helpers over the call log, contacts and SMS providers. Every cursor opened here is closed
 * in a finally block through tryClose.
 */
public class CallUtil {

    public static final Uri CONTENT_URI = Uri.parse("content://call_log/calls");
    public static final String DEFAULT_SORT_ORDER = "date DESC";
    public static final String NUMBER = "number";
    public static final String TYPE = "type";
    public static final int INCOMING_TYPE = 1;
    public static final int OUTGOING_TYPE = 2;
    public static final int MISSED_TYPE = 3;

    public static boolean canPhone(Context c) {
        final TelephonyManager telephonyManager = ((TelephonyManager) (c.getSystemService(Context.TELEPHONY_SERVICE)));
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Get the most recent phone number in the call log
     */
    public static String getLastCall(Context context) {
        Cursor c = null;
        String result = "";
        try {
            String[] PROJECTION = new String[] { NUMBER };
            // Appending " LIMIT 1" to the sort order makes the provider return only the newest
            // row. The result stays "" when there is no call or no cursor.
            c = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, DEFAULT_SORT_ORDER + " LIMIT 1");
            if (c != null && c.moveToFirst()) {
                result = c.getString(0);
            }
        } finally {
            tryClose(c);
        }
        return result;
    }

    /**
     * Get id contacts by name contact
     */
    public static long getIdContact(Context context, String nameContact) {
        String[] COLUMNS = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };

        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, COLUMNS,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[] { nameContact }, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            }
        } finally {
            tryClose(cursor);
        }

        return 0;
    }

    /**
     * Open contact photo
     */
    public static Bitmap openDisplayPhoto(Context context, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = null;

        // From API 14 the overload with preferHighres set to true asks for the full-size display
        // photo. Older releases can only return the thumbnail.
        if (Build.VERSION.SDK_INT >= 14) {
            input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    contactUri, true);
        } else {
            input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    contactUri);
        }

        if (input == null) {
            return null;
        }

        Bitmap res;
        // Catching Throwable also turns out-of-memory errors from large photos into a null result.
        try {
            res = BitmapFactory.decodeStream(input);
        } catch (Throwable e) {
            res = null;
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
        return res;
    }

    /**
     * Get contact id by email.
     */
    public static long getContactIdForEmail(Context context, String email) {
        Cursor cursor = context.getContentResolver().query(
                Data.CONTENT_URI,
                new String[] { Data.CONTACT_ID },
                Data.MIMETYPE + "=? AND " + Email.DATA + " = ?",
                new String[] { Email.CONTENT_ITEM_TYPE, email },
                null);

        // -1 means no contact has this email.
        long contactID = -1;

        try {
            // If several contacts share the email, the loop keeps the contact id from the last
            // row.
            while (cursor.moveToNext()) {
                contactID = cursor.getLong(cursor.getColumnIndexOrThrow(Data.CONTACT_ID));
            }
        } catch (Exception err) {
            return contactID;
        } finally {
            tryClose(cursor);
        }
        return contactID;
    }

    /**
     * Get contact id by number
     */
    public static long getContactIdForNumber(Context context, String number) {
        long contactId = -1;

        // A null or empty number skips the lookup and returns -1.
        if (!TextUtils.isEmpty(number)) {
            Cursor c = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup._ID },
                    null,
                    null,
                    null);

            try {
                if (c.moveToNext()) {
                    contactId = c.getInt(c.getColumnIndexOrThrow(PhoneLookup._ID));
                }
            } catch (Exception err) {
                ;
            } finally {
                tryClose(c);
            }
        }

        return contactId;
    }

    /**
     * Get contact's name by phone number, or the number itself if no contact matches
     */
    public static String getContactName(Context context, String number) {
        Cursor c = null;
        String name = "";

        // A null or empty number yields "". Otherwise the number itself is the fallback when no
        // contact name is found.
        if (TextUtils.isEmpty(number)) {
            return name;
        }
        name = number;

        try {
            Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            c = context.getContentResolver().query(
                    phoneUri,
                    new String[] { Contacts.DISPLAY_NAME },
                    null,
                    null,
                    null);

            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (Exception err) {
            return name;
        } finally {
            tryClose(c);
        }
        return name;
    }

    /**
     * Resolve best number for contact.
     */
    public static String resolveBestNumberForContact(Context context, long contactId) {
        Cursor phonesCursor = context.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Phone.NUMBER, Phone.IS_PRIMARY },
                Data.MIMETYPE + " = ? AND " + Phone.CONTACT_ID + " = ?",
                new String[] { Phone.CONTENT_ITEM_TYPE, String.valueOf(contactId) },
                Data.MIMETYPE + " DESC ");

        try {
            // A contact with exactly one number returns that number whatever its primary flag.
            // With several numbers, the first row flagged IS_PRIMARY wins. If none is flagged, the
            // method returns null.
            if (phonesCursor != null) {
                if (phonesCursor.moveToFirst()) {
                    if (phonesCursor.getCount() == 1) {
                        return phonesCursor.getString(0);
                    } else {
                        do {
                            if (phonesCursor.getInt(1) != 0) {
                                return phonesCursor.getString(0);
                            }
                        } while (phonesCursor.moveToNext());
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            tryClose(phonesCursor);
        }
        return null;
    }

    /**
     * Get call log entries for the given numbers.
     */
    public static ArrayList<ContactHistory> getCallLog(Context context, ArrayList<String> numbers) {
        ArrayList<ContactHistory> listHis = new ArrayList<ContactHistory>();
        ArrayList<String> arg = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("");
        boolean isFirst = true;

        // Builds "number = ? OR number = ?" with one bound argument per number. Numbers must match
        // exactly as the call log stores them.
        for (String num : numbers) {
            if (!isFirst) {
                sb.append(" OR ");
            }
            sb.append(android.provider.CallLog.Calls.NUMBER + " = ? ");
            arg.add(num);
            isFirst = false;
        }

        // Rows come back newest first. If reading fails partway, the entries read so far are still
        // returned.
        Cursor cursor = context.getContentResolver().query(
                android.provider.CallLog.Calls.CONTENT_URI,
                new String[] {
                        android.provider.CallLog.Calls.DURATION,
                        android.provider.CallLog.Calls.TYPE,
                        android.provider.CallLog.Calls.NUMBER,
                        android.provider.CallLog.Calls.DATE
                }, sb.toString(), arg.toArray(new String[] {}), android.provider.CallLog.Calls.DATE + " DESC ");

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContactHistory his = new ContactHistory();
                        his.mDuration = cursor.getLong(0);
                        his.mType = cursor.getInt(1);
                        his.mAddress = cursor.getString(2);
                        his.mTime = cursor.getLong(3);
                        listHis.add(his);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Throwable e) {

        } finally {
            tryClose(cursor);
        }

        return listHis;

    }

    /**
     * Get contact ids of all emails
     */
    public static ArrayList<Long> getAllEmails(Context context) {
        // One entry per email row, so a contact with several emails appears several times.
        ArrayList<Long> lst = new ArrayList<Long>();
        Cursor emailCur = context.getContentResolver().query(Email.CONTENT_URI,
                new String[] { Email.CONTACT_ID },
                null,
                null,
                null);

        try {
            if (emailCur != null) {
                while (emailCur.moveToNext()) {
                    lst.add(emailCur.getLong(0));
                }
            }
        } catch (Throwable e) {

        } finally {
            tryClose(emailCur);
        }

        return lst;
    }

    /**
     * Get contact ids of all phones.
     */
    public static ArrayList<Long> getAllPhones(Context context) {
        // One entry per phone row, so a contact with several numbers appears several times.
        ArrayList<Long> lst = new ArrayList<Long>();
        Cursor emailCur = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID },
                null,
                null,
                null);

        try {
            if (emailCur != null) {
                while (emailCur.moveToNext()) {
                    lst.add(emailCur.getLong(0));
                }
            }
        } catch (Throwable e) {

        } finally {
            tryClose(emailCur);
        }

        return lst;
    }

    /**
     * Get all phone numbers of contacts
     */
    public static ArrayList<Integer> getAllNumberPhones(Context context) {
        ArrayList<Integer> lst = new ArrayList<Integer>();
        Cursor cur = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null,
                null);
        try {
            if (cur != null) {
                while (cur.moveToNext()) {
                    lst.add(cur.getInt(0));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            tryClose(cur);
        }

        return lst;
    }

    /**
     * Get unread SMS count
     */
    public static int getUnreadSMSCount(Context context) {
        Uri SMS_INBOX = Uri.parse("content://sms/inbox");

        Cursor c = null;

        try {
            // The projection is null because only the row count is used. A failed or null query
            // falls through to 0.
            c = context.getContentResolver().query(SMS_INBOX, null, "read = 0", null, null);
            return c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tryClose(c);
        }

        return 0;
    }

    /**
     * Check is contact exists
     */
    public boolean contactExists(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = { PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    return true;
                }
            }
        } catch (Throwable e) {

        } finally {
            tryClose(cur);
        }

        return false;
    }

    /**
     * Get id contact by phone number
     */
    public long getIdContactFromNumber(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[] {
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup._ID
        };
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);

        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // The lookup id is read as a string and parsed. -1 is returned when nothing
                    // matches.
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                    return Long.parseLong(contactId);
                }
            }
        } finally {
            tryClose(cursor);
        }
        return -1;
    }

    /**
     * Accepts null and already-closed cursors, so every finally block can call it unconditionally.
     */
    private static void tryClose(Cursor cur) {
        if (cur != null) {
            if (!cur.isClosed()) {
                cur.close();
            }
        }
    }
}
