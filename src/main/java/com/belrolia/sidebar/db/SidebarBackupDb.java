/*
 * Opens a sidebar backup stored as a SQLite file at a path the caller gives, and moves data
 * between that file and the app. It reads bars and their actions into model objects, answers
 * existence and count queries, clears bar data, and writes or replays typed preference rows. The
 * factory opens the database through the private constructor, then sets the context field that
 * populateAction and reStoreDataConfig pass on. Each query closes its cursor through tryClose, and
 * close releases the database.
 */
package com.belrolia.sidebar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCFloatPreference;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCStringPreference;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.ActionFactory;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.special.FolderAction;

import java.util.ArrayList;

public class SidebarBackupDb extends ContextWrapper {
	private SQLiteDatabase mDb;
	private DatabaseHelperBackup mHelperBackUp;
	public Context context;
	public static final String DB_EXT = ".sidebar";
	public static final String TABLE = "PREFERENCE";
	public static final String KEY = "KEY";
	public static final String TYPE = "TYPE";
	public static final String VALUE = "VALUE";

	private SidebarBackupDb(Context context, String pathDatabase) {
		super(context);
		openBackup(pathDatabase);
	}

	public static SidebarBackupDb getTaskbarBackupDb(Context context, String pathDatabase) {
		SidebarBackupDb backupDb = new SidebarBackupDb(context, pathDatabase);
		backupDb.context = context;
		return backupDb;
	}

	private void openBackup(String pathDatabase) {
		mHelperBackUp = new DatabaseHelperBackup(this, pathDatabase);
		// getWritableDatabase runs the helper's onCreate or onUpgrade against the file's stored
		// version before it returns.
		mDb = mHelperBackUp.getWritableDatabase();
	}

	public void close() {
		if (mDb != null) {
			mDb.close();
		}
	}

	public ArrayList<Bar> getListAllBar() {
		String TABLE = Persistent.BAR.TABLE;
		String[] COLUMNS = Persistent.BAR.COLUMNS;
		Cursor cur = mDb.query(TABLE, COLUMNS, null, null, null, null, Persistent.BAR.ORDER_BAR + " asc ");
		ArrayList<Bar> list = new ArrayList<Bar>();
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(populateBar(cur));
			} while (cur.moveToNext());
		}
		tryClose(cur);
		return list;
	}

	private Bar populateBar(Cursor c) {
		// fattenBar builds the bar from the type column, and every other field is read by position
		// following Persistent.BAR.COLUMNS.
		Bar bar = Bar.fattenBar(c.getInt(1));
		bar.mOrder = c.getInt(2);
		bar.mId = c.getInt(0);
		bar.mTheme = c.getInt(3);
		bar.mItemStyle = c.getInt(4);
		bar.mIconStyle = c.getInt(5);
		bar.mSortOrder = c.getInt(6);
		bar.mBarHeight = c.getInt(7);
		bar.mBarPosition = c.getInt(8);
		bar.setAnimation(c.getInt(9));
		bar.setAnimation_speed(c.getInt(10));
		bar.mOpacity = c.getInt(11);
		bar.mVisibility = c.getInt(12);
		bar.mName = c.getString(13);
		bar.mSearchVisibility = c.getInt(14);
		// The stored flag is inverted: 0 means scrollable, so a stored 1 yields false.
		bar.mScrollable = c.getInt(15) == 0 ? true : false;
		bar.mWidth = c.getInt(16);
		bar.mExtra_color = c.getString(17);
		// The raw color string is kept in mExtra_color, then passed back through getExtraColor to
		// unflattenColor.
		bar.unflattenColor(bar.getExtraColor());
		return bar;
	}
	
	public void deleteAllBar(){
		mDb.delete(Persistent.BAR.TABLE, null, null);
		mDb.delete(Persistent.ACTION.TABLE, null, null);
	}

	public ArrayList<Action> getActionInBar(long idBar) {
		ArrayList<Action> list = new ArrayList<Action>();
		final String TABLE = Persistent.ACTION.TABLE;
		final String[] COLUMNS = Persistent.ACTION.COLUMNS;
		final String WHERE = Persistent.ACTION.BAR_ID + "=?";
		final String[] ARGS = new String[] { String.valueOf(idBar) };
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, null, null, Persistent.ACTION.ORDER + " asc ");
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(populateAction(cur));
			} while (cur.moveToNext());
		}
		tryClose(cur);
		return list;
	}

	public int getNumberBar() {
		Cursor cur = mDb.query(Persistent.BAR.TABLE, null, null, null, null, null, null);
		int count = 0;
		if (cur != null) {
			count = cur.getCount();
		}
		tryClose(cur);
		return count;
	}

	private Action populateAction(Cursor c) {
		int id = c.getInt(0);
		int actionId = c.getInt(1);
		int idBar = c.getInt(2);
		int parentId = c.getInt(3);
		String extra = c.getString(4);
		int order = c.getInt(5);
		// A null from the factory skips the setup below and is returned as is, so getActionInBar
		// adds it to the list.
		Action action = ActionFactory.create(actionId, extra);
		if (action != null) {
			// setId receives the action type code, while setIdDb receives the row's _ID.
			action.setId(actionId);
			action.setOrder(order);
			action.setBarId(idBar);
			action.setParentId(parentId);
			action.setIdDb(id);
			// folder actions also load their child actions
			if (actionId == 99999) {
				// The cast needs ActionFactory to have built a FolderAction for this code, or a
				// ClassCastException is thrown; the folder id is the row's _ID.
				FolderAction folderAction = (FolderAction) action;
				action = folderAction;
				folderAction.setFolderId(id);
				folderAction.setIdDb(id);
				folderAction.loadActions(context);
			}
		}
		return action;
	}

	public boolean actionExistInBar(Action action, long barID) {
		// The bar id is written into the clause as a number. The flattened action is matched with
		// LIKE, where SQLite treats % and _ as wildcards and ignores ASCII case.
		Cursor cursor = mDb.query(Persistent.ACTION.TABLE, null, Persistent.ACTION.BAR_ID + "= " + barID + " AND " + Persistent.ACTION.EXTRA + " like ?",
				new String[] { String.valueOf(action.flatten()) }, null, null, null);
		boolean res = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				res = true;
			} else {
				res = false;
			}
		}
		tryClose(cursor);
		return res;
	}

	public static class DatabaseHelperBackup extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 8;

		public DatabaseHelperBackup(Context context, String pathDatabase) {
			super(context, pathDatabase, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s TEXT )", TABLE, android.provider.BaseColumns._ID,
					KEY, TYPE, VALUE));
		}

	}

	public void reStoreDataConfig() {
		String[] COLUMNS = new String[] { KEY, TYPE, VALUE };
		Cursor cur = mDb.query(TABLE, COLUMNS, null, null, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				String key = cur.getString(0);
				int type = cur.getInt(1);
				String value = cur.getString(2);
				// Type codes are 0 for string, 1 for integer, 2 for boolean and 3 for float, and
				// any other code is skipped. Boolean.parseBoolean gives true only for "true" in
				// any case, and a malformed number makes parseInt or parseFloat throw out of the
				// loop.
				switch (type) {
				case 0:
					new MCStringPreference(context, key).setValue(value);
					break;
				case 1:
					new MCIntegerPreference(context, key).setValue(Integer.parseInt(value));
					break;
				case 2:
					new MCBooleanPreference(context, key).setValue(Boolean.parseBoolean(value));
					break;
				case 3:
					new MCFloatPreference(context, key).setValue(Float.parseFloat(value));
					break;
				default:
					break;
				}
			} while (cur.moveToNext());
		}
		tryClose(cur);
	}

	public void insertDataPreference(String key, int type, String value) {
		ContentValues mValues = new ContentValues();
		mValues.put(KEY, key);
		// type should use the codes reStoreDataConfig understands, since a row with any other code
		// is ignored on restore.
		mValues.put(TYPE, type);
		mValues.put(VALUE, value);
		mDb.insert(TABLE, null, mValues);
	}

	private static void tryClose(Cursor cur) {
		if (cur != null) {
			// Locking on the cursor keeps the closed check and the close together against another
			// thread that uses the same lock.
			synchronized (cur) {
				if (!cur.isClosed()) {
					cur.close();
				}
			}
		}
	}

}
