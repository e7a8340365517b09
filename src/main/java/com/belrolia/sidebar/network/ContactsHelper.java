/*
 * Reads contacts and call log data through the ContentResolver: contact ids that have an email or
 * phone row, a contact's photo and preferred number, the display name or id matching a phone
 * number, and the most recent call's number. Each query's cursor is closed through closeCursor in
 * a finally block. Failure handling differs: some methods swallow errors and return a fallback,
 * while those that query outside their try or have no catch let exceptions reach the caller.
 */
package com.belrolia.sidebar.network;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class ContactsHelper {

	public static final Uri CALL_LOG_URI = Uri.parse("content://call_log/calls");

	/**
	 * One id is added per email row, so a contact with several addresses appears several times; a
	 * failed query or read returns what was collected so far.
	 */
	public static ArrayList<Long> getContactIdsWithEmail(Context context) {
		Cursor emails = null;
		ArrayList<Long> emailContacts = new ArrayList<>();
		try {
			emails = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID},
					null,
					null,
					null);
			if (emails != null) {
				while (emails.moveToNext()) {
					emailContacts.add(emails.getLong(0));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(emails);
		}
		return emailContacts;
	}

	public static ArrayList<Long> getContactIdsWithPhone(Context context) {
		ArrayList<Long> phoneContacts = new ArrayList<>();
		// The query runs outside the try, so a failure here propagates to the caller instead of
		// returning an empty list.
		Cursor phones = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);

		try {
			if (phones != null) {
				while (phones.moveToNext()) {
					phoneContacts.add(phones.getLong(0));
				}
			}
		} catch (Throwable ignored) {
			// return the ids read so far
		} finally {
			closeCursor(phones);
		}
		return phoneContacts;
	}

	public static Bitmap getContactPhoto(Context context, long id) {
		Bitmap photo = null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream photoInputStream;
		// Ice Cream Sandwich and later accept a flag asking for the high-resolution photo; older
		// versions only offer the default one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), contactUri, true);
		} else {
			photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), contactUri);
		}
		if (photoInputStream != null) {
			try {
				// Returns null when the contact has no photo stream or decoding fails; the stream
				// is closed either way.
				photo = BitmapFactory.decodeStream(photoInputStream);
			} catch (Throwable ignored) {
			} finally {
				try {
					photoInputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return photo;
	}

	public static String getPhoneNumberForContact(Context context, long id) {
		Cursor numberCursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.IS_PRIMARY},
				ContactsContract.Data.MIMETYPE + " = ? AND " +
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(id)},
				ContactsContract.CommonDataKinds.Phone.MIMETYPE + " DESC "
		);
		try {
			// Rows hold the number and its primary flag. A single row or a primary first row is
			// returned directly; otherwise the remaining rows are scanned for a primary one, so
			// three rows with no primary flag give null.
			if (numberCursor != null && numberCursor.moveToFirst()) {
				if (numberCursor.getCount() == 1 || (numberCursor.getInt(1) != 0)) {
					return numberCursor.getString(0);
				}
				while (numberCursor.moveToNext()) {
					if (numberCursor.getInt(1) != 0) {
						return numberCursor.getString(0);
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(numberCursor);
		}
		return null;
	}

	public static String getContactNameByNumber(Context context, String phoneNumber) {
		String name = "";
		// A null or empty number yields an empty string without querying.
		if (!TextUtils.isEmpty(phoneNumber)) {
			// falls back to the number itself when no contact name is found
			name = phoneNumber;
			Cursor contacts = null;
			try {
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber));

				contacts = context.getContentResolver().query(uri,
						new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
						null,
						null,
						null);
				if (contacts != null && contacts.moveToFirst()) {
					name = contacts.getString(0);
				}
			} catch (Exception e) {
			} finally {
				closeCursor(contacts);
			}
		}
		return name;
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static String getLastCallNumber(Context context) {
		Cursor cursor = null;
		try {
			// The sort clause with LIMIT 1 restricts the result to the newest call; with no catch,
			// query errors reach the caller, and an empty log gives an empty string.
			cursor = context.getContentResolver().query(CALL_LOG_URI,
					new String[]{CallLog.Calls.NUMBER},
					null, null, "date DESC LIMIT 1");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	public static long getContactIdByNumber(Context context, String phoneNumber) {
		long contactId = -1;
		if (!TextUtils.isEmpty(phoneNumber)) {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor contacts = context.getContentResolver().query(
					uri,
					new String[]{PhoneLookup._ID},
					null,
					null,
					null);
			try {
				// -1 covers empty input, no match or a read error, including a null cursor; the id
				// column is read as an int and widened to long.
				if (contacts.moveToNext()) {
					contactId = contacts.getInt(contacts.getColumnIndexOrThrow(PhoneLookup._ID));
				}
			} catch (Exception e) {
				contactId = -1;
			} finally {
				closeCursor(contacts);
			}
		}
		return contactId;
	}
}
