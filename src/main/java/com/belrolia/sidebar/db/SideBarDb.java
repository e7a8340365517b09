/*
 * Stores sidebar bars, the actions placed on them and saved shortcuts in one SQLite database,
 * through a process-wide singleton that opens a writable connection once in its constructor. Bars
 * live in BarTbl. Actions live in ActionTbl, keyed to a bar by bar_ID, and folder contents are
 * rows whose parent_ID is the folder's row id; the recursive insert paths give those children
 * bar_ID -1. The populate helpers read cursor columns by position, so the BAR.COLUMNS and
 * ACTION.COLUMNS order is part of the contract. Shortcut intents are stored as parcel bytes tagged
 * with the SDK level that wrote them.
 */
package com.belrolia.sidebar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.ActionFactory;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.DrawerActionWrapper;
import com.belrolia.sidebar.model.action.AppLaunchAction;
import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.util.BitmapUtil;
import com.belrolia.sidebar.util.Config;
import com.belrolia.sidebar.util.Util;

import java.util.ArrayList;

/**
 * Wraps the first context given so it can resolve strings and hand itself to the open helper, and
 * keeps a single writable connection in mDb for all calls.
 */
public class SideBarDb extends ContextWrapper implements Persistent {
	private DatabaseHelper mHelper;
	public Context context;
	private SQLiteDatabase mDb;

	/**
	 * Raising this runs DatabaseHelper.onUpgrade on the next open, where every step is keyed on
	 * oldVersion <= n so that a jump of several versions runs each later step in turn.
	 */
	public static final int VERSION = 7;
	public static final String DATABASE_NAME = "sidebar.db";
	/**
	 * Volatile so the double-checked read in getInstance sees a fully built instance.
	 */
	private static volatile SideBarDb INSTANCE;

	/**
	 * Double-checked locking: only the first caller's context is wrapped and stored, and context
	 * arguments from later calls are ignored.
	 */
	public static SideBarDb getInstance(Context context) {
		if (INSTANCE == null)
			synchronized (SideBarDb.class) {
				if (INSTANCE == null) {
					SideBarDb db = new SideBarDb(context);
					db.context = context;
					INSTANCE = db;
				}
			}

		return INSTANCE;
	}

	private SideBarDb(Context context) {
		super(context);
		open();
	}

	/**
	 * getWritableDatabase runs onCreate or onUpgrade on first open, so the schema is ready before
	 * any query in this class.
	 */
	private void open() {
		mHelper = new DatabaseHelper(this);
		mDb = mHelper.getWritableDatabase();
	}

	/**
	 * Returns every bar ordered by _order ascending; an empty table gives an empty list, and the
	 * cursor is closed before returning.
	 */
	public ArrayList<Bar> getListAllBar() {
		String TABLE = "BarTbl";
		String[] COLUMNS = BAR.COLUMNS;
		String WHERE = null;
		String[] ARGS = null;
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = "_order asc ";
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);
		ArrayList<Bar> list = new ArrayList<Bar>();
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(populateBar(cur));
			} while (cur.moveToNext());

		}
		tryClose(cur);
		return list;
	}

	/**
	 * Filters on state_bar, the column that updateStateBar writes from mVisibility, so key_state
	 * is compared with that stored value.
	 */
	public ArrayList<Bar> getListBar(int key_state) {
		String TABLE = "BarTbl";
		String[] COLUMNS = BAR.COLUMNS;
		String WHERE = "state_bar=?";
		String[] ARGS = { String.valueOf(key_state) };
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = "_order asc ";
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);
		ArrayList<Bar> list = new ArrayList<Bar>();
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(populateBar(cur));
			} while (cur.moveToNext());

		}
		tryClose(cur);
		return list;
	}

	// column indexes follow the order of BAR.COLUMNS
	private Bar populateBar(Cursor c) {
		// The bar object is built from its type in column 1 first; every later assignment
		// overwrites fields on that instance.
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
		// The scroll flag is stored inverted: 0 reads as true, and any other value reads as false.
		bar.mScrollable = c.getInt(15) == 0 ? true
				: false;
		bar.mWidth = c.getInt(16);
		bar.mExtra_color = c.getString(17);
		// Parses the stored color string into the bar, so it has to run after mExtra_color is
		// assigned.
		bar.unflattenColor(bar.getExtraColor());
		bar.mPositionYpercent = c.getInt(18);
		bar.mHeightGesture = c.getInt(19);
		return bar;
	}

	public void updatePositionAndHeight(Bar bar) {
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(bar.mId) };
		ContentValues values = new ContentValues();
		values.put("heightBar", bar.mBarHeight);
		values.put("position", bar.mBarPosition);
		mDb.update(TABLE, values, WHERE, ARGS);
	}

	/**
	 * Differs from updatePositionAndHeight in writing the gesture height and Y percent, not
	 * heightBar, while still writing position.
	 */
	public void updatePositionYAndHeight(Bar bar) {
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(bar.mId) };
		ContentValues values = new ContentValues();
		values.put("height_gesture_bar", bar.mHeightGesture);
		values.put("position", bar.mBarPosition);
		values.put("position_y", bar.mPositionYpercent);
		mDb.update(TABLE, values, WHERE, ARGS);
	}

	public void updateStateBar(Bar bar) {
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(bar.mId) };
		ContentValues values = new ContentValues();
		values.put("state_bar", bar.mVisibility);
		mDb.update(TABLE, values, WHERE, ARGS);
	}

	public void updateNameBar(Bar bar) {
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(bar.mId) };
		ContentValues values = new ContentValues();
		values.put("name_bar", bar.mName);
		mDb.update(TABLE, values, WHERE, ARGS);
	}

	public void updateThemeBar(Bar bar) {
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(bar.mId) };
		ContentValues values = new ContentValues();
		values.put("theme_bar", bar.mTheme);
		values.put("size_icon", bar.mIconStyle);
		values.put("style_item", bar.mItemStyle);
		values.put("listOtherStyle", bar.mSortOrder);
		values.put("animation", bar.getAnimation());
		values.put("animation_speed", bar.getAnimation_speed());
		values.put("transparent_background", bar.mOpacity);
		values.put("state_search", bar.mSearchVisibility);
		// Same inversion populateBar reads back: true is saved as 0 and false as 1.
		values.put("state_scrollablle", bar.mScrollable ? 0 : 1);
		values.put("width_bar_expand", bar.mWidth);
		values.put("extra_color_setting", bar.flattenColor());
		mDb.update(TABLE, values, WHERE, ARGS);
	}

	/**
	 * Writes only the Y percent and gesture height; the position column stays as it was.
	 */
	public void updatePositionBar(Bar bar) {
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(bar.mId) };
		ContentValues values = new ContentValues();
		values.put("position_y", bar.mPositionYpercent);
		values.put("height_gesture_bar", bar.mHeightGesture);
		mDb.update(TABLE, values, WHERE, ARGS);
	}

	/**
	 * Each bar gets the row id returned by its insert before its actions are written, because they
	 * are inserted at top level (parent -1) under that id.
	 */
	public void setListBar(ArrayList<Bar> listBar) {
		for (Bar bar : listBar) {
			long idBar = setBarToData(bar);
			bar.mId = idBar;
			setListActionToBar(bar.mActions, idBar, -1);

		}
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 if the insert fails.
	 */
	public long setBarToData(Bar bar) { // return id cua bar vua moi them vao
		ContentValues values = new ContentValues();
		values.put("type_bar", bar.mType);
		values.put("_order", bar.mOrder);
		values.put("listOtherStyle", bar.mSortOrder);
		values.put("style_item", bar.mItemStyle);
		values.put("theme_bar", bar.mTheme);
		values.put("size_icon", bar.mIconStyle);
		values.put("heightBar", bar.mBarHeight);
		values.put("position", bar.mBarPosition);
		values.put("animation", bar.getAnimation());
		values.put("animation_speed", bar.getAnimation_speed());
		values.put("transparent_background", bar.mOpacity);
		values.put("state_bar", bar.mVisibility);
		values.put("name_bar", bar.mName);
		values.put("state_search", bar.mSearchVisibility);
		values.put("state_scrollablle", bar.mScrollable ? 0 : 1);
		values.put("width_bar_expand", bar.mWidth);
		values.put("extra_color_setting", bar.flattenColor());
		values.put("position_y", bar.mPositionYpercent);
		values.put("height_gesture_bar", bar.mHeightGesture);
		long idBar = mDb.insert("BarTbl", null, values);
		return idBar;
	}

	/**
	 * The order matters: folder children are removed through a subquery on this bar's actions, so
	 * that delete must run before deleteActionOnBar removes those actions, or the subquery would
	 * find nothing.
	 */
	public void deleteBar(long idBar) {
		// delete bar and delete all action trong bar do luon
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(idBar) };
		mDb.delete(TABLE, WHERE, ARGS);
		// Reuses ARGS, so the bar id binds to the subquery's bar_ID placeholder.
		mDb.delete("ActionTbl", "parent_ID IN (SELECT _id FROM ActionTbl WHERE bar_ID=?)", ARGS);
		deleteActionOnBar(idBar);
	}

	/**
	 * Clears every bar and every action, folder children included; ShortcutTbl is left untouched.
	 */
	public void deleteAllBar() {
		// delete bar and delete all action trong bar do luon
		mDb.delete("BarTbl", null, null);
		mDb.delete("ActionTbl", null, null);
	}

	public void updateListBar(ArrayList<Bar> listBar) {
		for (Bar bar : listBar) {
			updateBar(bar);
		}
	}

	/**
	 * Writes only the _order column.
	 */
	private void updateBar(Bar bar) { // update order thoi
		ContentValues values = new ContentValues();
		values.put("_order", bar.mOrder);
		String TABLE = "BarTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(bar.mId) };
		mDb.update(TABLE, values, WHERE, ARGS);
	}

	/**
	 * If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls the whole
	 * batch back.
	 */
	public void deleteListAction(ArrayList<Action> listCheck) {
		mDb.beginTransaction();
		try {
			for (Action action : listCheck) {
				deleteActionOnBar(action);
			}
			mDb.setTransactionSuccessful(); // set áp dụng cho bộ bắt đầu là
											// beginTransaction và kết thúc là
											// endTransaction khỏi phải commit
		} finally {
			mDb.endTransaction();
		}
	}

	private void deleteActionOnBar(long idBar) {
		String TABLE = "ActionTbl";
		String WHERE = "bar_ID=?";
		String[] ARGS = { String.valueOf(idBar) };
		mDb.delete(TABLE, WHERE, ARGS);
	}

	/**
	 * Deletes the action's row; for a folder it also deletes rows whose parent_ID is the folder's
	 * row id, which is one level of children.
	 */
	public void deleteActionOnBar(Action action) {
		String TABLE = "ActionTbl";
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(action.getIdDb()) };
		mDb.delete(TABLE, WHERE, ARGS);
		if (action instanceof FolderAction) {
			FolderAction mFolder = (FolderAction) action;
			deleteActionChildFolder(mFolder);
		}
	}

	private void deleteActionChildFolder(FolderAction mFolder) {
		String TABLE = "ActionTbl";
		String WHERE = "parent_ID=?";
		String[] ARGS = { String.valueOf(mFolder.getIdDb()) };
		mDb.delete(TABLE, WHERE, ARGS);
	}

	/**
	 * Returns null when no row has that id.
	 */
	public Bar getBar(long idBar) {
		String TABLE = "BarTbl";
		String[] COLUMNS = BAR.COLUMNS;
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(idBar) };
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = null;
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);
		Bar bar = null;
		if (cur != null && cur.moveToFirst()) {
			bar = populateBar(cur);

		}
		tryClose(cur);
		return bar;
	}

	/**
	 * Matches bar_ID only, so folder children saved with bar_ID -1 are not returned here;
	 * populateAction loads them into their folder instead.
	 */
	public ArrayList<Action> getActionInBar(long idBar) {
		// lay ve không gom cho folder mà là lay tưng cái không tính con trong
		// folder
		ArrayList<Action> list = new ArrayList<Action>();
		String TABLE = "ActionTbl";
		String[] COLUMNS = ACTION.COLUMNS;
		String WHERE = "bar_ID=?";
		String[] ARGS = { String.valueOf(idBar) };
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = "action_order asc ";
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(populateAction(cur));
			} while (cur.moveToNext());
		}
		tryClose(cur);
		return list;
	}

	/**
	 * Always returns a FolderAction; when no row matches, the new object is returned without the
	 * stored fields set. Column 4 is kept raw through setExtra and parsed through unflatten, and
	 * children come from getActionChild.
	 */
	public FolderAction getFolderAction(long idFolder) {
		String TABLE = "ActionTbl";
		String[] COLUMNS = ACTION.COLUMNS;
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(idFolder) };
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = "action_order asc ";
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);

		FolderAction folderAction = new FolderAction();

		if (cur != null && cur.moveToFirst()) {
			folderAction.setExtra(cur.getString(4));
			folderAction.unflatten(cur.getString(4));
			folderAction.setOrder(cur.getInt(5));
			folderAction.setIdDb(idFolder);
			folderAction.setFolderId(idFolder);
			folderAction.setActions(getActionChild(idFolder));
		}
		tryClose(cur);
		return folderAction;
	}

	/**
	 * Same read as getFolderAction, but the folder's child actions are not loaded.
	 */
	public FolderAction getFolderOption(long idFolder) {
		String TABLE = "ActionTbl";
		String[] COLUMNS = ACTION.COLUMNS;
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(idFolder) };
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = "action_order asc ";
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);

		FolderAction folderAction = new FolderAction();

		if (cur != null && cur.moveToFirst()) {
			folderAction.setExtra(cur.getString(4));
			folderAction.unflatten(cur.getString(4));
			folderAction.setOrder(cur.getInt(5));
			folderAction.setIdDb(idFolder);
			folderAction.setFolderId(idFolder);
		}
		tryClose(cur);
		return folderAction;
	}

	/**
	 * Returns the rows whose parent_ID equals idParent, sorted by action_order; every row goes
	 * through populateAction, so nested folders load their own children as well.
	 */
	public ArrayList<Action> getActionChild(long idParent) {
		ArrayList<Action> list = new ArrayList<Action>();
		String TABLE = "ActionTbl";
		String[] COLUMNS = ACTION.COLUMNS;
		String WHERE = "parent_ID=?";
		String[] ARGS = { String.valueOf(idParent) };
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = "action_order asc ";
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(populateAction(cur));
			} while (cur.moveToNext());
		}
		tryClose(cur);
		return list;
	}

	/**
	 * The loop keeps the last row read; matching on _id yields at most one row, so that is the
	 * only one.
	 */
	public Action getAction(long idDb) {
		String TABLE = "ActionTbl";
		String[] COLUMNS = ACTION.COLUMNS;
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(idDb) };
		String GROUPBY = null;
		String HAVING = null;
		String ORDER = "action_order asc ";
		Cursor cur = mDb.query(TABLE, COLUMNS, WHERE, ARGS, GROUPBY, HAVING,
				ORDER);
		Action action = null;
		if (cur != null && cur.moveToFirst()) {
			do {
				action = populateAction(cur);
			} while (cur.moveToNext());
		}
		tryClose(cur);
		return action;
	}

	/**
	 * Counts rows by running a full query and reading the cursor's count; a null cursor counts as
	 * 0.
	 */
	public int getNumberBar() {
		Cursor cur = mDb.query("BarTbl", null, null, null, null, null, null);
		int count = 0;
		if (cur != null) {
			count = cur.getCount();
			tryClose(cur);
		}
		return count;
	}

	/**
	 * One ContentValues is reused, which works because every key is put again on each pass. Folder
	 * children are inserted by recursion with bar_ID -1 and parent_ID set to the folder's new row
	 * id; the inner transactions nest inside the outer one and commit only with it.
	 */
	public void setListActionToBar(ArrayList<Action> listAction, long idBar,
			long idParent) {
		ContentValues values = new ContentValues();
		mDb.beginTransaction();
		try {
			for (Action action : listAction) {
				values.put("action_id", action.getId());
				values.put("bar_ID", idBar);
				values.put("parent_ID", idParent);
				values.put("action_order", action.getOrder());
				values.put("extra", action.flatten());
				// The new row id must be stored before the recursion below, since the children
				// take it as their parent_ID.
				action.setIdDb(mDb.insert("ActionTbl", null, values));

				if (action instanceof FolderAction) {
					FolderAction mFolder = (FolderAction) action;
					setListActionToBar(mFolder.getActions(), -1,
							action.getIdDb());
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}

	}

	/**
	 * Works like setListActionToBar, except that app launch actions whose package is not installed
	 * on the device are not inserted.
	 */
	public void setListActionToBarUseRestore(ArrayList<Action> listAction,
			long idBar, long idParent) {
		// similar with on top so i have just add a condition while copy action
		// or folder is exist package = true
		ContentValues values = new ContentValues();
		mDb.beginTransaction();
		try {
			for (Action action : listAction) {
				if (action instanceof AppLaunchAction) {
					if (Util.existPackage(this.context,
							((AppLaunchAction) action).getPkg())) {
						values.put("action_id", action.getId());
						values.put("bar_ID", idBar);
						values.put("parent_ID", idParent);
						values.put("action_order", action.getOrder());
						values.put("extra", action.flatten());
						action.setIdDb(mDb.insert("ActionTbl", null, values));
					}
				} else {
					values.put("action_id", action.getId());
					values.put("bar_ID", idBar);
					values.put("parent_ID", idParent);
					values.put("action_order", action.getOrder());
					values.put("extra", action.flatten());
					action.setIdDb(mDb.insert("ActionTbl", null, values));
				}

				if (action instanceof FolderAction) {
					FolderAction mFolder = (FolderAction) action;
					setListActionToBarUseRestore(mFolder.getActions(), -1,
							action.getIdDb());
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}

	}

	/**
	 * Inserts one action outside any transaction; a folder's children then go through
	 * setListActionToBar, which runs in its own transaction.
	 */
	public void setActionToBar(Action action, long idBar, long idParent) {
		ContentValues values = new ContentValues();
		values.put("action_id", action.getId());
		values.put("bar_ID", idBar);
		values.put("parent_ID", idParent);
		values.put("action_order", action.getOrder());
		values.put("extra", action.flatten());
		action.setIdDb(mDb.insert("ActionTbl", null, values));
		if (action instanceof FolderAction) {
			FolderAction mFolder = (FolderAction) action;
			setListActionToBar(mFolder.getActions(), -1, action.getIdDb());
		}

	}

	/**
	 * Does not put parent_ID, so the row takes whatever default the table defines. Returns the new
	 * row id, or -1 if the insert fails.
	 */
	public long insertActionToBar(Action action, long idBar) {
		ContentValues values = new ContentValues();
		values.put("action_id", action.getId());
		values.put("bar_ID", idBar);
		values.put("action_order", action.getOrder());
		values.put("extra", action.flatten());
		long idAction = mDb.insert("ActionTbl", null, values);
		return idAction;

	}

	// column indexes follow the order of ACTION.COLUMNS
	private Action populateAction(Cursor c) {
		int id = c.getInt(0);
		int actionId = c.getInt(1);
		int idBar = c.getInt(2);
		int parentId = c.getInt(3);
		String extra = c.getString(4);
		int order = c.getInt(5);

		Action action = ActionFactory.create(actionId, extra); // tao ra
																// action tu
																// Action
																// factory

		if (action != null) {
			action.setId(actionId);
			action.setOrder(order);
			action.setBarId(idBar);
			action.setParentId(parentId);
			action.setIdDb(id);
			// folder action
			if (actionId == 99999) {
				FolderAction folderAction = (FolderAction) action;
				folderAction.setFolderId(id);
				folderAction.setIdDb(id);
				// Loads the folder's children with the stored context; this read runs again for
				// each nested folder.
				folderAction.loadActions(this.context);
			}

		}
		return action;
	}

	/**
	 * All order updates commit together, or none of them do if one throws.
	 */
	public void updateOrderChild(ArrayList<Action> list_action) {
		mDb.beginTransaction();
		try {
			for (Action action : list_action) {
				updateOrderAction(action);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	private void updateOrderAction(Action action) {
		// update order action
		ContentValues values = new ContentValues();
		values.put("action_order", action.getOrder());
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(action.getIdDb()) };
		mDb.update("ActionTbl", values, WHERE, ARGS);

	}

	/**
	 * Overwrites only the extra column of the row named by the action's idDb.
	 */
	public void updateExtraAction(Action action) {
		// update extra cua action vao db
		ContentValues values = new ContentValues();
		values.put("extra", action.flatten());
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(action.getIdDb()) };
		mDb.update("ActionTbl", values, WHERE, ARGS);
	}

	public void deleteActionChildFolder(Action mItemClickAction, long parentID) {

	}

	/**
	 * barID is joined into the SQL text while the flattened extra is bound as a LIKE pattern, so
	 * the match follows SQLite LIKE rules. Returns true when at least one row matches.
	 */
	public boolean actionExistInBar(Action action, long barID) {
		Cursor cursor = mDb.query("ActionTbl", null, "bar_ID= "
				+ barID + " AND extra like ?",
				new String[] { action.flatten() }, null, null, null);
		boolean res = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				res = true;
			}
		}
		tryClose(cursor);
		return res;
	}

	/**
	 * The intent is written into a parcel, and its raw bytes are stored with the current SDK level
	 * so the reader can reject parcels from another level. The parcel is recycled in finally even
	 * if the insert throws; the method returns the new row id.
	 */
	public long insertShortcut(String name, Bitmap icon, Intent data) {
		Parcel p = Parcel.obtain();
		data.writeToParcel(p, 0);
		try {
			ContentValues values = new ContentValues();

			values.put("name", name);
			values.put("icon", BitmapUtil.toByte(icon));
			values.put("data", p.marshall());
			values.put("version", Build.VERSION.SDK_INT);

			return mDb.insert("ShortcutTbl", null, values);

		} finally {
			p.recycle();
		}

	}

	public void deleteShortcut(long id) {
		String WHERE = "_id=?";
		String[] ARGS = { String.valueOf(id) };
		mDb.delete("ShortcutTbl", WHERE, ARGS);
	}

	/**
	 * Returns null when no row matches; finally closes the cursor even when the value is returned
	 * early.
	 */
	public String getShortcutName(long id) {
		String[] COLUMNS = {"name"};
		String WHERE = "_id=?";
		String[] ARGS = {String.valueOf(id)};
		Cursor cur = null;
		try {
			cur = mDb.query("ShortcutTbl", COLUMNS, WHERE, ARGS, null, null, null);
			if(cur != null && cur.moveToFirst()) {
				return cur.getString(0);
			}
		} finally {
			tryClose(cur);
		}
		return null;
	}

	/**
	 * Decodes the stored byte blob back into a Bitmap, or returns null when the id has no row.
	 */
	public Bitmap getShortcutIcon(long id) {
		String[] COLUMNS = {"icon"};
		String WHERE = "_id=?";
		String[] ARGS = {String.valueOf(id)};
		Cursor cur = null;
		try {
			cur = mDb.query("ShortcutTbl", COLUMNS, WHERE, ARGS, null, null, null);
			if(cur != null && cur.moveToFirst()) {
				return BitmapUtil.fromByte(cur.getBlob(0));
			} else {
				return null;
			}
		} finally {
			tryClose(cur);
		}
	}

	/**
	 * Returns null for a missing row. It throws IllegalArgumentException with a localized message
	 * when the stored SDK level differs, or when reading the parcel fails.
	 */
	public Intent getShortcutIntent(long id) {
		String[] COLUMNS = {"version", "data"};
		String WHERE = "_id=?";
		String[] ARGS = {String.valueOf(id)};
		Cursor cur = null;
		try {
			cur = mDb.query("ShortcutTbl", COLUMNS, WHERE, ARGS, null, null, null);
			if(cur != null && cur.moveToFirst()) {
				int version = cur.getInt(0);
				// a parcelled intent can only be read back on the same SDK version
				if (version != Build.VERSION.SDK_INT)
					throw new IllegalArgumentException(getString(R.string.error_old_version_shortcut));
				byte[] data = cur.getBlob(1);
				Parcel p = Parcel.obtain();
				p.unmarshall(data, 0, data.length);
				// unmarshall leaves the read position at the end of the data, so it is reset
				// before readFromParcel.
				p.setDataPosition(0);
				try {
					final Intent intent = new Intent();
					intent.readFromParcel(p);
					// The new-task flag is added to every intent this method returns.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					return intent;
				} catch (Exception e){
					throw new IllegalArgumentException(getString(R.string.error_old_version_shortcut_maybe));
				} finally {
					p.recycle();
				}
			} else {
				return null;
			}
		} finally {
			tryClose(cur);
		}
	}

	/**
	 * DatabaseHelper
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Kept so that onCreate and onUpgrade can reach Config.
		 */
		public Context mContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
			this.mContext = context;
		}

		// create tbl
		@Override
		public void onCreate(SQLiteDatabase db) {
			// remember install date
			Config.get(mContext).setInstallDate(System.currentTimeMillis());
			// create bar list
			BAR.setup(db);

			// create action list
			ACTION.setup(db);

			// create shortcut list
			SHORTCUT.setup(db);
		}

		/**
		 * The steps add up: for example oldVersion 4 skips the first three checks, then sets up
		 * the trial, adds the extra color column and adds the Y position and height columns.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a database created at version 1 gets this flag.
			if (oldVersion == 1) {
				Config.get(mContext).setBeforeVer2(true);
			}

			if (oldVersion <= 2) {
				// add shortcut table
				SHORTCUT.setup(db);
			}

			if (oldVersion <= 3) {
				// add widthbar
				BAR.updateWidth(db);

				// Runs after the width change so that type 6 bars get state_scrollablle 0, which
				// populateBar reads as scrollable.
				updateBigBar(db);
			}

			if (oldVersion <= 4) {
				Config.get(mContext).setTrialEnable(true);
				// The one-day trial start is set to the recorded install date, not to the upgrade
				// time.
				Config.get(mContext).setTimeTrial1Day(
						Config.get(mContext).getInstallDate());
			}

			if (oldVersion <= 5) {
				BAR.updateExtraColor(db);
			}

			if (oldVersion <= 6) {
				BAR.updatePositionYAndHeight(db);
			}

		}

	}

	/**
	 * Static and given the db from onUpgrade, because it runs while the helper is opening, before
	 * mDb has been assigned.
	 */
	private static void updateBigBar(SQLiteDatabase db) {
		// edit table bar with bigbar add column value 0 for mScrollable ok
		String TABLE = "BarTbl";
		String WHERE = "type_bar=?";
		String[] ARGS = { String.valueOf(6) };
		ContentValues values = new ContentValues();
		values.put("state_scrollablle", 0);
		db.update(TABLE, values, WHERE, ARGS);
	}

	/**
	 * Accepts null and skips cursors that are already closed, so it can be called from finally
	 * blocks that may hold either.
	 */
	private static void tryClose(Cursor cur) {
		if (cur != null) {
			synchronized (cur) {
				if (!cur.isClosed()) {
					cur.close();
				}
			}

		}
	}

	/**
	 * Removes every action row, top-level or inside a folder, whose extra starts with the package
	 * name followed by '@'; for example "com.x" gives the pattern "com.x@%".
	 */
	public void deletePackageActions(String packageName) {
		mDb.delete("ActionTbl", "extra like ?", new String[] { packageName + "@%" });

	}

	public void insertAction(AppLaunchAction action) {

	}

	public ArrayList<Action> getAllActionSetting() {
		ArrayList<Action> listSeting = new ArrayList<Action>();
		return listSeting;
	}

	public boolean overLimitFolderFree() {
		return false;
	}

	/**
	 * The extra column takes the wrapper's flatten output, not the inner action's; parent_ID is
	 * not set here.
	 */
	public long insertDrawerActionToBar(DrawerActionWrapper drawerAction,
			long idBar) {
		Action action = drawerAction.getAction();
		ContentValues values = new ContentValues();
		values.put("action_id", action.getId());
		values.put("bar_ID", idBar);
		values.put("action_order", action.getOrder());
		values.put("extra", drawerAction.flatten());
		long idAction = mDb.insert("ActionTbl", null, values);
		return idAction;
	}

	/**
	 * Has no ORDER BY clause, so rows come back in whatever order SQLite returns; rows the wrapper
	 * factory rejects with null are left out.
	 */
	public ArrayList<DrawerActionWrapper> getDrawerActions(long idBar) {
		ArrayList<DrawerActionWrapper> list = new ArrayList<DrawerActionWrapper>();
		String WHERE = "bar_ID=?";
		String[] ARGS = {String.valueOf(idBar)};
		Cursor cur = mDb.query("ActionTbl", ACTION.COLUMNS, WHERE, ARGS, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				DrawerActionWrapper action = populateDrawerAction(cur);
				if(action != null)
					list.add(action);
			} while(cur.moveToNext());
		}
		tryClose(cur);
		return list;
	}

	/**
	 * The cursor is closed on both branches, and on the first also when populating throws.
	 */
	public DrawerActionWrapper getDrawerAction(long id) {
		String WHERE = "_id=?";
		String[] ARGS = {String.valueOf(id)};
		Cursor cur = mDb.query("ActionTbl", ACTION.COLUMNS, WHERE, ARGS, null, null, null);
		DrawerActionWrapper wrapper = null;
		if(cur != null && cur.moveToFirst()) {
			try {
				wrapper = populateDrawerAction(cur);
			} finally {
				tryClose(cur);
			}
		} else {
			tryClose(cur);
		}
		return wrapper;
	}

	/**
	 * Updates the row named by the wrapped action's idDb, writing the wrapper's flattened form.
	 */
	public void updateDrawerAction(DrawerActionWrapper drawerAction) {
		ContentValues values = new ContentValues();
		values.put("extra", drawerAction.flatten());
		mDb.update("ActionTbl", values, "_id=?", new String[]{String.valueOf(drawerAction.getAction().getIdDb())});
	}
	
	/**
	 * Unlike populateAction, this sets neither the order nor the parent id; the wrapper is built
	 * with this object as its context.
	 */
	private DrawerActionWrapper populateDrawerAction(Cursor c) {
		int actionId = c.getInt(1);
		String extra = c.getString(4);
		DrawerActionWrapper drawerAction = DrawerActionWrapper.create(this, actionId, extra);
		if(drawerAction != null) {
			Action action = drawerAction.getAction();
			int id = c.getInt(0);
			int idBar = c.getInt(2);
			action.setIdDb(id);
			action.setId(actionId);
			action.setBarId(idBar);
			// folder action
			if(actionId == 99999) {
				FolderAction folderAction = (FolderAction) action;
				folderAction.setFolderId(id);
				folderAction.setIdDb(id);
				folderAction.loadActions(this.context);
			}
		}
		return drawerAction;
	}
}
