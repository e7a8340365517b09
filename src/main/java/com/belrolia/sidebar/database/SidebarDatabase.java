package com.belrolia.sidebar.database;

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
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.BarPlacement;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.ColorUtils;
import com.belrolia.sidebar.util.SidebarHelper;

import java.util.ArrayList;

/**
 * This class is used to operate Sidebar database.
 * 
 * <p>
 * Sidebar database has 3 tables.
 * <ol>
 * <li>Bar table contains all settings of bars</li>
 * <li>Action table contains list of actions + links of action and bar</li>
 * <li>Shortcut table contains the Intents which are used to start applications</li>
 * </ol>
 * </p>
 * 
 */
public class SidebarDatabase extends ContextWrapper implements DatabaseSchema {
	
	/**
	 * Database helper class
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		public Context context;
		DatabaseHelper(Context context) {
			// Bumping this version runs onUpgrade on existing installs. A new schema step needs a
			// matching oldVersion block in onUpgrade.
			super(context, "sidebar.db", null, 7);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Set misc information
			AppPreferences ap = AppPreferences.getInstance(context);
			long timeInit = System.currentTimeMillis();
			ap.setTimeValue(timeInit);
			
			// Create tables
			BarTable.createTable(db);
			ActionTable.createTable(db);
			ShortcutTable.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each step uses <= so an old database runs every later step in ascending order. For
			// example, a version 3 database gets the width column, the scrollable reset, the trial
			// flags, the color column and the gesture columns, in that order.
			if (oldVersion == 1) {
				AppPreferences ap = AppPreferences.getInstance(context);
				ap.setBeforeV2(true);
			}
			// Version 1 and 2 databases had no shortcut table, so it is created here rather than
			// in onCreate.
			if (oldVersion <= 2) {
				ShortcutTable.createTable(db);
			}
			if (oldVersion <= 3) {
				// The column must exist before resetScrollableBars updates rows in the same step.
				BarTable.addWidthBarExpandColumn(db);
				// Reset state value of scrollable bars
				resetScrollableBars(db);
			}
			if (oldVersion <= 4) {
				AppPreferences ap = AppPreferences.getInstance(context);
				ap.setTrialOneDay(true);
				
				// Copies the time stored by onCreate at first install into the trial time.
				// Installs that reach this through upgrade keep their original first-install time.
				ap.setTrialTime(ap.getTimeValue());
			}
			if (oldVersion <= 5) {
				BarTable.addExtraColorSettingColumn(db);
			}
			if (oldVersion <= 6) {
				BarTable.addPositionYAndHeightGestureBarColumns(db);
			}
		}
	}
	
	/**
	 * Singleton pattern used to create new instance of {@linkplain SidebarDatabase}
	 * @param context application context
	 * @return a singleton instance of {@linkplain SidebarDatabase}
	 */
	public static SidebarDatabase getInstance(Context context) {
		// Only the context passed on the first call is kept. Later callers get the same instance
		// whatever context they pass.
		if (instance == null) {
            synchronized (SidebarDatabase.class) {
            	if (instance == null) {
            		SidebarDatabase created = new SidebarDatabase(context);
            		created.context = context;
            		instance = created;
            	}
            }
        }
		return instance;
	}
	
	private static volatile SidebarDatabase instance;
	public Context context;
	private SQLiteDatabase database;
	private DatabaseHelper helper;
	
	//======================================================================
	// class constructor
	
	private SidebarDatabase(Context context) {
		super(context);
		
		// getWritableDatabase runs onCreate or onUpgrade synchronously, so the first getInstance
		// call may do schema work on the calling thread.
		openDatabase();
	}
	
	//======================================================================
	// Public methods
	
	public boolean isTemporary() {
		// Always false for this class.
		return false;
	}
	
	/**
	 * Get an empty list of actions.
	 * 
	 * @return a list of SidebarAction object. In this case, it will be an empty list.
	 */
	public ArrayList<SidebarAction> emptyActionList() {
		return new ArrayList<SidebarAction>();
	}
	
	private void openDatabase() {
		// The helper receives this wrapper as its context, so AppPreferences in onCreate and
		// onUpgrade is built from it.
		helper = new DatabaseHelper(this);
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Get a list of all bar placement groups
	 * @return a list of {@code BarModel} object which represent for a bar placement group
	 */
	public ArrayList<BarModel> getAllBars() {
		final Cursor cursor  = database.query("BarTbl", BarTable.columns, null, 
				null, null, null, "_order asc "); 
		final ArrayList<BarModel> bars = new ArrayList<BarModel>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				bars.add(cursorToBar(cursor));
			} while (cursor.moveToNext());
		}
		
		closeCursor(cursor);
		
		return bars;
	}
	
	/**
	 * Get a list of bar placement groups which have specific state value
	 * @param state State of bar
	 * @return a list of matching bars
	 */
	public ArrayList<BarModel> getBarsByState(int state) {
		final Cursor cursor  = database.query("BarTbl", BarTable.columns, 
				"state_bar=?", new String[]{String.valueOf(state)},
				null, null, "_order asc "); 
		final ArrayList<BarModel> bars = new ArrayList<BarModel>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				bars.add(cursorToBar(cursor));
			} while (cursor.moveToNext());
		}
		
		closeCursor(cursor);
		
		return bars;
	}
	
	/**
	 * Get bar placement group by id
	 * 
	 * @param barId id of bar
	 * @return Bar object or <code>null</code> if not found
	 */
	public BarModel getBar(long barId) {
		BarModel bar = null;
		
		Cursor cursor = database.query("BarTbl", BarTable.columns, "_id=?",
				new String[] { String.valueOf(barId) }, null, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			bar = cursorToBar(cursor);
		}
		
		closeCursor(cursor);
		
		return bar;
	}
	
	/**
	 * Delete all bars and actions.
	 */
	public void clearAll() {
		// ShortcutTbl is left untouched, so stored shortcuts survive a full clear.
		database.delete("BarTbl", null, null);
		database.delete("ActionTbl", null, null);
	}
	
	/**
	 * Get Action by Id
	 * @param actionId id of action
	 * @return the result action or  <code>null</code> 
	 */
	public SidebarAction getAction(long actionId) {
		SidebarAction action = null;
		
		Cursor cursor = database.query("ActionTbl", ActionTable.columns, "_id=?",
				new String[]{ String.valueOf(actionId) }, null, null, "action_order asc ");
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				action = cursorToAction(cursor);
			} while (cursor.moveToNext());
		}
		closeCursor(cursor);
		
		return action;
	}
	
	public ArrayList<SidebarAction> getActionsByBar(long barId) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();

		Cursor cursor = database.query("ActionTbl", ActionTable.columns, 
				"bar_ID=?", new String[]{ String.valueOf(barId) }, null, null, "action_order asc ");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				actions.add(cursorToAction(cursor));
			} while (cursor.moveToNext());
		}
		closeCursor(cursor);
		
		return actions;
	}
	
	public FolderAction getActionGroup(long actionId) {
		Cursor cursor = database.query("ActionTbl", ActionTable.columns, 
				"_id=?", new String[]{ String.valueOf(actionId) }, null, null, "action_order asc ");
		// When no row matches, an empty FolderAction is returned rather than null.
		final FolderAction mGroupCollections = new FolderAction();
		if (cursor != null && cursor.moveToFirst()) {
			// Columns 4 and 5 are extra and action_order, the same positions cursorToAction reads.
			mGroupCollections.setTag(cursor.getString(4));
			mGroupCollections.onTagChanged(cursor.getString(4));
			mGroupCollections.setOrder(cursor.getInt(5));
			mGroupCollections.setRowId(actionId);
			mGroupCollections.setFolderId(actionId);
			mGroupCollections.setItems(getChildActions(actionId));
		}
		closeCursor(cursor);
		return mGroupCollections;
	}
	
	/**
	 * Get a sub-actions of this actionId, only for FolderActionId
	 * @param actionId id of action
	 */
	public ArrayList<SidebarAction> getChildActions(long actionId) {
		ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
		
		Cursor cursor = database.query("ActionTbl", ActionTable.columns, 
				"parent_ID=?", new String[]{ String.valueOf(actionId) }, null, null, "action_order asc ");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				actions.add(cursorToAction(cursor));
			} while (cursor.moveToNext());
		}
		closeCursor(cursor);
		
		return actions;
	}
	
	/**
	 * Create a bar layout into database
	 * @param bar a bar layout object
	 * @return id of bar
	 */
	public long insertBar(BarModel bar) {
		ContentValues values = new ContentValues();
		values.put("type_bar", bar.barType);
		values.put("_order", bar.index);
		values.put("listOtherStyle", bar.sortOrder);
		values.put("style_item", bar.itemStyle);
		values.put("theme_bar", bar.themeId);
		values.put("size_icon", bar.iconSize);
		values.put("heightBar", bar.maxItems);
		values.put("position", bar.orientation);
		values.put("animation", bar.getAnimation());
		values.put("animation_speed", bar.getAnimDuration());
		values.put("transparent_background", bar.alpha);
		// state_bar is written from barState. getBarsByState filters on this value.
		values.put("state_bar", bar.barState);
		values.put("name_bar", bar.title);
		values.put("state_search", bar.searchBoxState);
		// Stored inverted: showLabels true is written as 0. cursorToBar and updateBarSettings use
		// the same mapping, so all three must change together.
		values.put("state_scrollablle", bar.showLabels ? 0 : 1);
		values.put("width_bar_expand", bar.expandWidth);
		values.put("extra_color_setting", bar.serializeConfig());
		values.put("position_y", bar.positionY);
		values.put("height_gesture_bar", bar.gestureHeight);
		// insert to database
		return database.insert("BarTbl", null, values);
	}
	
	/**
	 * Insert bars and their actions into database
	 * @param bars list of bars to insert
	 */
	public void insertBars(ArrayList<BarModel> bars) {
		for (BarModel bar : bars) {
			// groupId must be set before the actions are written because they are linked to the
			// bar by this id.
			long barId = bar.groupId = insertBar(bar);
			insertActions(bar.items, barId, -1L);
		}
	}
	
	public long insertAction(SidebarAction action, long barId) {
		ContentValues values = new ContentValues();
		values.put("action_id", action.getActionId());
		values.put("bar_ID", barId);
		values.put("action_order", action.getOrder());
		values.put("extra", action.getKey());
		
		return database.insert("ActionTbl", null, values);
	}
	
	public long insertActionItem(BarPlacement item, long barId) {
		SidebarAction action = item.getAction();
		ContentValues values = new ContentValues();
		values.put("action_id", action.getActionId());
		values.put("bar_ID", barId);
		values.put("action_order", action.getOrder());
		values.put("extra", item.serialize());
		
		return database.insert("ActionTbl", null, values);
	}
	
	public void onActionInserted(SidebarAction action, long insertedId) {
		// Do nothing
	}
	
	/**
	 * Insert a shortcut into database
	 */
	public long insertShortcut(String name, Bitmap icon, Intent data){
		final Parcel p = Parcel.obtain();
		// The Intent is stored as raw Parcel bytes. Those bytes are only read back when the stored
		// SDK version matches the running one.
		data.writeToParcel(p, 0);
		try{
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("icon", ColorUtils.bitmapToBytes(icon));
			values.put("data", p.marshall());
			// getShortcutIntent compares this value with the running SDK before unmarshalling the
			// data column.
			values.put("version", Build.VERSION.SDK_INT);
			// insert to database
			return database.insert("ShortcutTbl", null, values);
		}finally{
			p.recycle();
		}
	}
	
	/**
	 * Get sidebar shortcut name
	 * @param scid shortcut id
	 */
	public String getShortcutName(long scid){
		Cursor mCursor = null;
		String[] projection = {"name"};
		String selection = "_id=?";
		String[] selectionArgs = {String.valueOf(scid)};
		try{
			 mCursor = database.query("ShortcutTbl", projection, selection, selectionArgs, null, null, null);
			 // A missing shortcut id returns null rather than throwing.
			 if (mCursor == null) {
				 return null;
			 }
			 else if (!mCursor.moveToFirst()) {
				 return null;
			 }
			 return mCursor.getString(0);
		 } finally {
			 closeCursor(mCursor);
		 }
	}
	
	/**
	 * Get sidebar shortcut icon
	 * @param scid shortcut id
	 */
	public Bitmap getShortcutIcon(long scid){
		Cursor mCursor = null;
		String[] projection = {"icon"};
		String selection = "_id=?";
		String[] selectionArgs = {String.valueOf(scid)};
		 try {
			 mCursor = database.query("ShortcutTbl", projection, selection, selectionArgs, null, null, null);
	
			 if (mCursor == null) {
				 return null;
			 }
			 else if (!mCursor.moveToFirst()) {
				 return null;
			 }
			 // A missing row gives null. A present row is decoded from the stored blob.
			 return ColorUtils.bytesToBitmap(mCursor.getBlob(0));
		 } finally {
			 closeCursor(mCursor);
		 }
	}
	
	/**
	 * Get sidebar shortcut intent
	 * @param scid shortcut id
	 */
	public Intent getShortcutIntent(long scid){
		Cursor mCursor = null;
		String[] projection = {"version", "data"};
		String selection = "_id=?";
		final String[] selectionArgs = {String.valueOf(scid)};
		try {
			 mCursor = database.query("ShortcutTbl", projection, selection, selectionArgs, null, null, null);
	
			 if (mCursor == null) {
				 return null;
			 }
			 else if (!mCursor.moveToFirst()) {
				 return null;
			 }
			 
			 int version = mCursor.getInt(0);
	
			 // Raw Parcel bytes are not a stable storage format across platform versions, so a row
			 // written on another SDK version is rejected instead of parsed.
			 if (version != Build.VERSION.SDK_INT) {
				 throw new IllegalArgumentException(
						 getString(R.string.error_old_version_shortcut));
			 }
			 // get blob
			 final byte[] array = mCursor.getBlob(1);
			 final Parcel p = Parcel.obtain();
			 p.unmarshall(array, 0, array.length);
			 // unmarshall leaves the read position at the end of the data, so it must be rewound
			 // before readFromParcel.
			 p.setDataPosition(0);
			 try {
				 final Intent data = new Intent();
				 data.readFromParcel(p);
				 // The flag lets the returned Intent be started from a non-activity context.
				 data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 return data;
			 }
			 catch (Exception e) {
				 // A blob that cannot be read back as an Intent is reported with the same
				 // exception type as a version mismatch, so callers need one catch.
				 throw new IllegalArgumentException(
						 getString(R.string.error_old_version_shortcut_maybe));
			 } finally {
				 p.recycle();
			 }
		 } finally {
			 closeCursor(mCursor);
		 }
	}
	
	/**
	 * Get a list of bar placements which is group into a specific bar group
	 * @param barId id of bar group
	 * @return a list of bar placements from database
	 */
	public ArrayList<BarPlacement> getActionItemsByBar(long barId) {
		ArrayList<BarPlacement> bars = new ArrayList<BarPlacement>();
		
		Cursor cursor = database.query("ActionTbl", ActionTable.columns, 
				"bar_ID=?", new String[]{ String.valueOf(barId) }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				BarPlacement item = cursorToActionItem(cursor);
				if (item != null)
					bars.add(item);
			} while (cursor.moveToNext());
		}
		
		closeCursor(cursor);
		
		return bars;
	}
	
	/**
	 * Get a specific bar placement by id
	 * @param id id of the action row
	 * @return the bar placement or <code>null</code> if not found
	 */
	public BarPlacement getActionItem(long id) {
		BarPlacement action = null;
		
		Cursor cursor = database.query("ActionTbl", ActionTable.columns, 
				"_id=?", new String[]{ String.valueOf(id) }, null, null, null);
		// closeCursor ignores a cursor that is already closed, so the second call below is
		// harmless.
		if (cursor != null && cursor.moveToFirst()) {
			try {
				action = cursorToActionItem(cursor);
			} finally {
				closeCursor(cursor);
			}
		}
		closeCursor(cursor);
		
		return action;
	}
	
	/**
	 * Delete a bar from database
	 * @param barId id of bar
	 */
	public void deleteBar(long barId) {
		database.delete("BarTbl", "_id=?", new String[]{ String.valueOf(barId) });
		
		// Delete sub-actions of folders in this bar, which are linked only through parent_ID
		database.delete("ActionTbl", "parent_ID IN (SELECT _id FROM ActionTbl WHERE bar_ID=?)",
				new String[]{ String.valueOf(barId) });
		
		// Delete actions from database
		deleteActionsOfBar(barId);
	}
	
	/**
	 * Delete an action, and the sub-actions of a folder
	 */
	public void deleteAction(SidebarAction action) {
		// The row is selected by rowId, which holds the database _id set on insert or load.
		database.delete("ActionTbl", "_id=?", new String[]{ String.valueOf(action.getRowId()) });
		
		// Delete sub-actions from database
		if (action instanceof FolderAction) {
			// Deletes rows whose parent_ID is this folder's id. Deeper levels under those rows are
			// not visited.
			deleteChildActions((FolderAction) action);
		}
	}
	
	public void deleteActions(ArrayList<SidebarAction> actions) {
		// All deletes commit together or not at all.
		database.beginTransaction();
		try{
			for (SidebarAction action : actions) {
				deleteAction(action);
			}
			database.setTransactionSuccessful();
		}finally {
			database.endTransaction();
		}
	}
	
	public void saveAction(SidebarAction action, long barId, long parentId) {
		ContentValues values = new ContentValues();
		values.put("action_id", action.getActionId());
		values.put("bar_ID", barId);
		values.put("parent_ID", parentId);
		values.put("action_order", action.getOrder());
		values.put("extra", action.getKey());
		
		// insert to database
		long insertID = database.insert("ActionTbl", null, values);
		// A folder's children need this id as their parent_ID, so it is set before they are
		// inserted.
		action.setRowId(insertID);
		
		if (action instanceof FolderAction) {
			insertActions(((FolderAction)action).getItems(), -1, action.getRowId());
		}
	}
	
	public void updateAction(SidebarAction action) {
		ContentValues values = new ContentValues();
		values.put("extra", action.getKey());

		database.update("ActionTbl", values, "_id=?", new String[] { String.valueOf(action.getRowId()) });
	}
	
	/**
	 * Perform bulk inserts on actions
	 * @param actions List of Actions need to be added to database
	 * @param barId at bar model which contains this actions list if this action is actual action (barId > -1)
	 * @param parentId parent action id if this action is sub-action (Means "barId=-1")
	 */
	public void insertActions(ArrayList<SidebarAction> actions, long barId, long parentId) {
		// One ContentValues is reused for every row. Each iteration overwrites all five keys, so
		// no value from the previous action is carried over.
		ContentValues values = new ContentValues();
		database.beginTransaction();
		try {
			for (SidebarAction action : actions) {
				values.put("action_id", action.getActionId());
				values.put("bar_ID", barId);// -1 if its sub-action
				values.put("parent_ID", parentId);// -1 if its first-level action
				values.put("action_order", action.getOrder());
				values.put("extra", action.getKey());
		
				// insert to database
				long insertedId = database.insert("ActionTbl", null, values);
				// The new row id must be stored before recursing, because the sub-actions use it
				// as their parent_ID.
				action.setRowId(insertedId);
				// save sub-actions if exist
				if (action instanceof FolderAction) {
					// Sub-actions are stored with bar_ID -1 and are linked only through parent_ID.
					// The nested call opens a nested transaction, and a failure there rolls back
					// the whole outer batch.
					insertActions(((FolderAction)action).getItems(), -1, action.getRowId());
				}
			}
			
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
	}
	
	public void insertActionsIfAvailable(ArrayList<SidebarAction> actions, long barId, long parentId) {
		ContentValues values = new ContentValues();
		database.beginTransaction();
		try {
			for (SidebarAction action : actions) {
				// Actions pointing at a package that is not installed get no row, and their
				// rowId is left unchanged.
				if (action instanceof AppDetailsAction) {
					if (SidebarHelper.isPackageInstalled(context, ((AppDetailsAction) action).getPackageName())) {
						values.put("action_id", action.getActionId());
						values.put("bar_ID", barId);// -1 if its sub-action
						values.put("parent_ID", parentId);// -1 if its first-level action
						values.put("action_order", action.getOrder());
						values.put("extra", action.getKey());
			
						// insert to database
						long insertedId = database.insert("ActionTbl", null, values);
						action.setRowId(insertedId);
					}
					// AppDetailsAction rows never have children, so the folder handling below is
					// skipped.
					continue;
				}
				values.put("action_id", action.getActionId());
				values.put("bar_ID", barId);// -1 if its sub-action
				values.put("parent_ID", parentId);// -1 if its first-level action
				values.put("action_order", action.getOrder());
				values.put("extra", action.getKey());
		
				// insert to database
				long insertedId = database.insert("ActionTbl", null, values);
				action.setRowId(insertedId);
				// save sub-actions if exist
				if (action instanceof FolderAction) {
					insertActionsIfAvailable(((FolderAction)action).getItems(), -1, action.getRowId());
				}
			}
			
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
	}
	
	/**
	 * Update position affected bar
	 * @param bar
	 */
	public void updateBarGeometry(BarModel bar) {
		// base on bar id
		final String selection = "_id=?";
		final String[] args = new String[] { String.valueOf(bar.groupId) };
		
		// replace with new value
		final ContentValues values = new ContentValues();
		// Writes the same position column as updateBarLayout. Whichever runs last decides the
		// stored value.
		values.put("height_gesture_bar", bar.gestureHeight);
		values.put("position", bar.orientation);
		values.put("position_y", bar.positionY);

		database.update("BarTbl", values, selection, args);
	}
	
	/**
	 * Update position affected bar
	 * @param bar
	 */
	public void updateBarLayout(BarModel bar) {
		// base on bar id
		final String selection = "_id=?";
		final String[] args = new String[] { String.valueOf(bar.groupId) };
		
		// replace with new value
		final ContentValues values = new ContentValues();
		values.put("heightBar", bar.maxItems);
		values.put("position", bar.orientation);

		database.update("BarTbl", values, selection, args);
	}
	
	/**
	 * Update order of bars in database
	 */
	public void updateBars(ArrayList<BarModel> bars) {
		for (BarModel bar : bars) {
			updateBarOrder(bar);
		}
	}
	
	public void updateActions(ArrayList<SidebarAction> actions) {
		database.beginTransaction();
		try{
			for (SidebarAction action : actions) {
				updateActionOrder(action);
			}
			database.setTransactionSuccessful();
		}finally {
			database.endTransaction();
		}
	}
	
	public void updateActionItem(BarPlacement item) {
		final ContentValues values = new ContentValues();
		values.put("extra", item.serialize());
		// The row id comes from the placement's action, so the item must have been loaded or
		// inserted first.
		database.update("ActionTbl", values, "_id=?", new String[] { String.valueOf(item.getAction().getRowId()) });
	}
		
	/**
	 * Update display settings of a bar
	 */
	public void updateBarSettings(BarModel bar) {
		// base on bar id
		final String selection = "_id=?";
		final String[] args = new String[] { String.valueOf(bar.groupId) };
		
		// replace with new value
		final ContentValues values = new ContentValues();
		values.put("theme_bar", bar.themeId);
		values.put("size_icon", bar.iconSize);
		values.put("style_item", bar.itemStyle);
		values.put("listOtherStyle", bar.sortOrder);
		values.put("animation", bar.getAnimation());
		values.put("animation_speed", bar.getAnimDuration());
		values.put("transparent_background", bar.alpha);
		values.put("state_search", bar.searchBoxState);
		values.put("state_scrollablle", bar.showLabels ? 0 : 1);
		values.put("width_bar_expand", bar.expandWidth);
		values.put("extra_color_setting", bar.serializeConfig());

		database.update("BarTbl", values, selection, args);
	}
	
	/**
	 * Update bar state
	 */
	public void updateBarState(BarModel bar) {
		// base on bar id
		final String selection = "_id=?";
		final String[] args = new String[] { String.valueOf(bar.groupId) };
		
		// replace with new value
		final ContentValues values = new ContentValues();
		values.put("state_bar", bar.barState);

		database.update("BarTbl", values, selection, args);
	}
	
	/**
	 * Update bar name
	 */
	public void updateBarName(BarModel bar) {
		// base on bar id
		final String selection = "_id=?";
		final String[] args = new String[] { String.valueOf(bar.groupId) };
		
		// replace with new value
		final ContentValues values = new ContentValues();
		values.put("name_bar", bar.title);

		database.update("BarTbl", values, selection, args);
	}
	
	/**
	 * Count the number of available bars in database
	 * @return number of available bar
	 */
	public int countBars() {
		// All columns are fetched only to read the row count. An empty table gives 0.
		Cursor cursor = database.query("BarTbl", null, null, null, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        closeCursor(cursor);
        return count;
	}
	
	/**
	 * Delete all actions of the specific bar group (work like foreign keys)
	 * @param barId id of bar group
	 */
	private void deleteActionsOfBar(long barId) {
		database.delete("ActionTbl", "bar_ID=?", new String[]{ String.valueOf(barId) });
	}
	
	/**
	 * Delete all sub actions of a folder type
	 * @param folder
	 */
	private void deleteChildActions(FolderAction folder) {
		database.delete("ActionTbl", "parent_ID=?", new String[]{ String.valueOf(folder.getRowId()) });
	}
	
	public void deleteActionsByExtraPrefix(String prefix) {
		// LIKE matches extras that start with the prefix followed by '@'. For example, prefix
		// "abc" matches "abc@12" but not "abcd@12". Any % or _ in the prefix also acts as a
		// wildcard.
		database.delete("ActionTbl", "extra like ?", new String[]{ prefix + "@%" });
	}
	
	/**
	 * Reset scrollable to false state.
	 * @param db
	 */
	private static void resetScrollableBars(SQLiteDatabase db) {
		// Only rows with type_bar 6 are touched. This method is static because it runs from the
		// helper during upgrade, before any instance exists.
		final String selection = "type_bar=?";
		final String[] args = new String[] { String.valueOf(6) };
		
		final ContentValues values = new ContentValues();
		values.put("state_scrollablle", 0);

		db.update("BarTbl", values, selection, args);
	}
	
	//======================================================================
	// Private methods
	private BarModel cursorToBar(Cursor cursor) {
		// Columns are read by position, so this relies on BarTable.columns listing _id, type_bar,
		// _order and then the settings in exactly this order.
		BarModel outBar = BarModel.forType(cursor.getInt(1));
		
		outBar.index = cursor.getInt(2);

		outBar.groupId = cursor.getInt(0);
		outBar.themeId = cursor.getInt(3);
		outBar.itemStyle = cursor.getInt(4);
		outBar.iconSize = cursor.getInt(5);
		outBar.sortOrder = cursor.getInt(6);
		outBar.maxItems = cursor.getInt(7);
		outBar.orientation = cursor.getInt(8);
		outBar.setAnimation(cursor.getInt(9));
		outBar.setAnimDuration(cursor.getInt(10));
		outBar.alpha = cursor.getInt(11);
		outBar.barState = cursor.getInt(12);
		outBar.title = cursor.getString(13);
		outBar.searchBoxState = cursor.getInt(14);
		// 0 means showLabels true. resetScrollableBars writes 0, so reset bars read back with
		// labels shown.
		outBar.showLabels = cursor.getInt(15) == 0 ? true : false;
		outBar.expandWidth = cursor.getInt(16);
		outBar.configString = cursor.getString(17);
		
		// Parses the string stored in the extra_color_setting column. Position_y and the gesture
		// height are read after it and are not affected.
		outBar.parseConfig(outBar.getConfigString());
		
		outBar.positionY = cursor.getInt(18);
		outBar.gestureHeight = cursor.getInt(19);
		
		return outBar;
	}
	
	private SidebarAction cursorToAction(Cursor cursor) {
		SidebarAction action = null;
		
		// The row _id is kept as rowId. Later updates and deletes of this action select the
		// row by that value.
		final int rowId = cursor.getInt(0); // id
		final int actionId = cursor.getInt(1);
		final int iconIndex = cursor.getInt(2);
		final int labelIndex = cursor.getInt(3);
		final String extraData = cursor.getString(4);
		final int order = cursor.getInt(5);
		
		action = SidebarActionFactory.createWithTag(actionId, extraData);

		if (action != null) {
			action.setActionId(actionId);
			action.setOrder(order);
			action.setIconIndex(iconIndex);
			action.setLabelIndex(labelIndex);
			action.setRowId(rowId);
			// 99999: folder action
			if (actionId == 99999) {
				// The cast relies on the factory returning a FolderAction for this action id.
				FolderAction folder = (FolderAction) action;
				// The folder id must be set before loadItems, because children are found by
				// parent_ID.
				folder.setFolderId(rowId);
				folder.setRowId(rowId);
				folder.loadItems(context);
			}
		}
		
		return action;
	}
	
	private BarPlacement cursorToActionItem(Cursor cursor) {
		final int type = cursor.getInt(1);
		final String extra = cursor.getString(4);
		
		// A null result means the row could not be parsed. getActionItemsByBar drops such rows and
		// getActionItem returns null.
		final BarPlacement item = BarPlacement.parse(this, type, extra);
		if (item != null) {
			SidebarAction action = item.getAction();
			final int id = cursor.getInt(0); // id
			final int iconIndex = cursor.getInt(2);
			
			action.setRowId(id);
			action.setActionId(type);
			action.setIconIndex(iconIndex);
			// 99999: folder action
			if (type == 99999) {
				FolderAction folder = (FolderAction) action;
				folder.setFolderId(id);
				folder.setRowId(id);
				folder.loadItems(context);
			}
		}
		
		return item;
	}
	
	private void updateActionOrder(SidebarAction action) {
		ContentValues values = new ContentValues();
		values.put("action_order", action.getOrder());
		
		database.update("ActionTbl", values, "_id=?", new String[]{ String.valueOf(action.getRowId()) });
	}
	
	/**
	 * Update position of bar into database
	 * @param bar
	 */
	private void updateBarOrder(BarModel bar) {
		// base on bar id
		final String selection = "_id=?";
		final String[] args = new String[] { String.valueOf(bar.groupId) };
		
		// replace with new value
		final ContentValues values = new ContentValues();
		values.put("_order", bar.index);

		database.update("BarTbl", values, selection, args);
	}
	
	/**
	 * Null-safe and idempotent, so callers may pass a missing or already closed cursor.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			synchronized (cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}
}
