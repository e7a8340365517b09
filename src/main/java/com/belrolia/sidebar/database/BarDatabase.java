/*
 * Reads a sidebar backup kept in an SQLite file named by the given serial string. open builds the
 * instance, getBars returns the bar rows in _order, and getActions returns one bar's actions in
 * action_order. Rows become models through BarModel.forType or SidebarActionFactory, and folder
 * rows pull in their child rows recursively while being built. loadPreferences copies each
 * PREFERENCE row into the app's typed preferences through appContext, so open must be used rather
 * than the constructor. close ends the session, and nothing reopens the database afterwards.
 */
package com.belrolia.sidebar.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.pref.BooleanPref;
import com.mivavan.pref.FloatPref;
import com.mivavan.pref.IntPref;
import com.mivavan.pref.StringPref;
import com.belrolia.sidebar.database.DatabaseSchema.ActionTable;
import com.belrolia.sidebar.database.DatabaseSchema.BarTable;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.action.builtin.FolderAction;

import java.util.ArrayList;

/**
 * Extends ContextWrapper so that OpenHelper can be given this object as its Context.
 */
public class BarDatabase extends ContextWrapper {
    private OpenHelper dbHelper;
    private SQLiteDatabase database;
    public Context appContext;

    private BarDatabase(Context context, String seriNumber) {
        super(context);
        openDatabase(seriNumber);
    }

    private void openDatabase(String Sid) {
        // The serial string is the database file name. getWritableDatabase runs onCreate for a new
        // file, or onUpgrade when the file's version is below 8.
        dbHelper = new OpenHelper(this, Sid);
        database = dbHelper.getWritableDatabase();
    }

    public static BarDatabase open(Context context, String seriNumber) {
        BarDatabase barDatabase = new BarDatabase(context, seriNumber);
        // Set after construction. loadPreferences reads it, and openDatabase does not need it.
        barDatabase.appContext = context;
        return barDatabase;
    }

    /**
     * Inserts a new row on each call without replacing an earlier row with the same key. type must
     * be one of the codes loadPreferences handles (0 string, 1 int, 2 boolean, 3 float), or the
     * row is skipped when loaded.
     */
    public void putPreference(String key, int type, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("KEY", key);
        contentValues.put("TYPE", type);
        contentValues.put("VALUE", value);
        database.insert("PREFERENCE", null, contentValues);
    }

    /**
     * Close the database.
     */
    public void close() {
        if (database != null)
            database.close();
    }

    /**
     * Synchronizes on the cursor itself, so the open check and the close happen together for each
     * cursor; null and already closed cursors are left alone.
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

    /**
     * Returns an empty list when BarTbl has no rows; otherwise each row becomes a BarModel through
     * cursorToBar.
     */
    public ArrayList<BarModel> getBars() {
        Cursor cursor = database.query("BarTbl",
                BarTable.columns, null, null, null, null, "_order asc ");
        ArrayList<BarModel> list = new ArrayList<BarModel>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    BarModel bar = cursorToBar(cursor);
                    list.add(bar);
                } while (cursor.moveToNext());
            }
        }

        closeCursor(cursor);
        return list;
    }

    public ArrayList<SidebarAction> getActions(long barId) {
        return getActions("bar_ID=?", barId);
    }

    /**
     * The items of folder parentId in this backup, in action_order.
     */
    private ArrayList<SidebarAction> getChildActions(long parentId) {
        return getActions("parent_ID=?", parentId);
    }

    /**
     * selection holds one placeholder, bound to id as decimal text, e.g. barId 7 gives bar_ID=?
     * with "7". Whatever cursorToAction returns, null included, is added to the list.
     */
    private ArrayList<SidebarAction> getActions(String selection, long id) {
        ArrayList<SidebarAction> actions = new ArrayList<SidebarAction>();
        Cursor cursor = database.query("ActionTbl",
                ActionTable.columns, selection, new String[]{String.valueOf(id)}, null, null, "action_order asc ");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    actions.add(cursorToAction(cursor));
                } while (cursor.moveToNext());
            }
        }
        closeCursor(cursor);
        return actions;
    }

    private SidebarAction cursorToAction(Cursor cursor) {
        // Columns follow ActionTable.columns: 0 row id, 1 action id, 2 icon index, 3 label index,
        // 4 config text, 5 order. The row id is read as an int and widened to long.
        long rowID = cursor.getInt(0);
        int actionId = cursor.getInt(1);
        int iconIndex = cursor.getInt(2);
        int labelIndex = cursor.getInt(3);
        String config = cursor.getString(4);
        int order = cursor.getInt(5);

        // The factory picks the action class from actionId and config; a null result skips every
        // setter below and is returned as null.
        SidebarAction action = SidebarActionFactory.createWithTag(actionId, config);

        if (action != null) {
            action.setActionId(actionId);
            action.setOrder(order);
            action.setIconIndex(iconIndex);
            action.setLabelIndex(labelIndex);
            action.setRowId(rowID);

            // Folder actions load their own items
            if (actionId == 99999) {
                // The cast relies on the factory returning a FolderAction for this id. The row id
                // is reused as the folder id, and the items are this backup's child rows.
                FolderAction folderAction = (FolderAction) action;
                folderAction.setFolderId(rowID);
                folderAction.setRowId(rowID);
                // getChildActions runs cursorToAction on each child, so a folder nested inside
                // this folder fills its own items the same way before this addAll completes.
                folderAction.getItems().addAll(getChildActions(rowID));
            }
        }
        return action;
    }

    /**
     * A type code outside 0 to 3 is skipped. parseBoolean never throws and gives false for
     * anything but true in any letter case, while parseFloat and parseInt throw
     * NumberFormatException on malformed text.
     */
    public void loadPreferences() {
        String[] columns = new String[]{"KEY", "TYPE", "VALUE"};
        Cursor cursor = database.query("PREFERENCE", columns, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String key = cursor.getString(0);
                int type = cursor.getInt(1);
                String value = cursor.getString(2);
                switch (type) {
                    case 2:
                        new BooleanPref(appContext, key).setBoolean(Boolean.parseBoolean(value));
                        break;
                    case 3:
                        new FloatPref(appContext, key).setFloat(Float.parseFloat(value));
                        break;
                    case 1:
                        new IntPref(appContext, key).setInt(Integer.parseInt(value));
                        break;
                    case 0:
                        new StringPref(appContext, key).setString(value);
                        break;
                }
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);
    }

    /**
     * Column positions follow BarTable.columns. Column 1 selects the model type before any field
     * is set. parseConfig sees the config string just read; position_y and the gesture height are
     * read after it and are not affected.
     */
    private BarModel cursorToBar(Cursor cursor) {
        int type = cursor.getInt(1);
        BarModel bar = BarModel.forType(type);
        bar.index = cursor.getInt(2);
        bar.groupId = cursor.getInt(0);
        bar.themeId = cursor.getInt(3);
        bar.itemStyle = cursor.getInt(4);
        bar.iconSize = cursor.getInt(5);
        bar.sortOrder = cursor.getInt(6);
        bar.maxItems = cursor.getInt(7);
        bar.orientation = cursor.getInt(8);
        bar.setAnimation(cursor.getInt(9));
        bar.setAnimDuration(cursor.getInt(10));
        bar.alpha = cursor.getInt(11);
        bar.barState = cursor.getInt(12);
        bar.title = cursor.getString(13);
        bar.searchBoxState = cursor.getInt(14);
        // A stored 0 means labels are shown: 0 gives true, and any other value, e.g. 1, gives
        // false.
        bar.showLabels = cursor.getInt(15) != 0 ? false : true;
        bar.expandWidth = cursor.getInt(16);
        bar.configString = cursor.getString(17);
        bar.parseConfig(bar.getConfigString());
        bar.positionY = cursor.getInt(18);
        bar.gestureHeight = cursor.getInt(19);
        return bar;
    }

    /**
     * onCreate adds no tables, so BarTbl and ActionTbl must already exist in the file being read.
     */
    public static class OpenHelper extends SQLiteOpenHelper {
        // Database information
        static final int VERSION = 8;

        public OpenHelper(Context context, String seriNumber) {
            super(context, seriNumber, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Runs for any older file version; IF NOT EXISTS keeps a repeat run from failing when
         * PREFERENCE is already there.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Preferences
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s TEXT )",
                    "PREFERENCE", "_id", "KEY", "TYPE", "VALUE"));
        }
    }
}
