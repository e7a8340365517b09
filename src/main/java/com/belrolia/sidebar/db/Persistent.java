/*
 * Defines the SQLite schema for the sidebar's action, shortcut and bar tables. Each nested class
 * holds a table name, its column names, a COLUMNS projection and the SQL that creates or alters
 * the table. SidebarBackupDb reads cursor columns by index, so it depends on the order of the
 * ACTION and BAR projections. The setup methods create a table only if it is absent. Each update
 * method adds columns to an existing table and must run at most once per database, because SQLite
 * rejects adding a column that already exists.
 */
package com.belrolia.sidebar.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.BaseColumns;

public interface Persistent {
	public static class ACTION implements BaseColumns {
		public static final String TABLE = "ActionTbl";
		public static final String ACTION_ID = "action_id";
		public static final String BAR_ID = "bar_ID";
		public static final String PARENT_ID = "parent_ID";
		public static final String EXTRA = "extra";
		public static final String ORDER = "action_order";
		/**
		 * The index order here, 0 for _ID through 5 for action_order, is the order populateAction
		 * reads by position.
		 */
		public static final String[] COLUMNS = new String[] { _ID, ACTION_ID, BAR_ID, PARENT_ID, EXTRA, ORDER };

		public static void setup(SQLiteDatabase db) {
			db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT,  %s INTEGER)", TABLE,
					_ID, ACTION_ID, BAR_ID, PARENT_ID, EXTRA, ORDER));
		}
	}

	public static class SHORTCUT implements BaseColumns {
		public static final String TABLE = "ShortcutTbl";
		public static final String NAME = "name";
		public static final String DATA = "data";
		public static final String ICON = "icon";
		public static final String VERSION = "version";

		/**
		 * This projection leaves out _ID, so a cursor built from it has NAME at index 0.
		 */
		public static final String[] COLUMNS = new String[] { NAME, DATA, ICON, VERSION };

		public static void setup(SQLiteDatabase db) {
			db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT,%s BLOB, %s BLOB, %s INTEGER)", TABLE, _ID, NAME, DATA, ICON,
					VERSION));
		}

		public static void updateTo4(SQLiteDatabase db) {
			// Rows that exist when the column is added take the running device's SDK level as
			// their version.
			db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT(%d)", TABLE, VERSION, Build.VERSION.SDK_INT));
		}

	}

	public static class BAR implements BaseColumns {
		public static final String TABLE = "BarTbl";
		public static final String TYPE_BAR = "type_bar";
		public static final String ORDER_BAR = "_order";
		public static final String THEME_BAR = "theme_bar";
		public static final String STYLE_ITEM = "style_item";
		public static final String SIZE_ICON = "size_icon";
		public static final String LISTOTHERSTYLE = "listOtherStyle";
		public static final String HEIGHTBAR = "heightBar";
		public static final String POSITION = "position";
		public static final String ANIMATION = "animation";
		public static final String ANIMATION_SPEED = "animation_speed";
		public static final String TRANSPARENT_BACKGROUND = "transparent_background";
		public static final String STATE_BAR = "state_bar";
		public static final String NAME_BAR = "name_bar";
		public static final String STATE_SEARCH = "state_search";
		public static final String STATE_SCROLLABE = "state_scrollablle";
		public static final String WIDTH_BAR_EXPLAND = "width_bar_expand";
		public static final String EXTRA_COLOR_SETTING = "extra_color_setting";
		public static final String POSITION_Y = "position_y";
		public static final String HEIGHT_GESTURE_BAR = "height_gesture_bar";
		/**
		 * Positions 0 to 17 match the indexes read in populateBar, so inserting or reordering
		 * entries shifts every later index.
		 */
		public static final String[] COLUMNS = new String[] { _ID, TYPE_BAR, ORDER_BAR, THEME_BAR, STYLE_ITEM, SIZE_ICON,
				LISTOTHERSTYLE, HEIGHTBAR, POSITION, ANIMATION, ANIMATION_SPEED, TRANSPARENT_BACKGROUND, STATE_BAR, NAME_BAR, STATE_SEARCH, STATE_SCROLLABE, WIDTH_BAR_EXPLAND, EXTRA_COLOR_SETTING,POSITION_Y, HEIGHT_GESTURE_BAR };

		public static void setup(SQLiteDatabase db) {
			// The format arguments must match the placeholders one for one, and NAME_BAR and
			// EXTRA_COLOR_SETTING are the only TEXT columns.
			db.execSQL(String
					.format(
							"CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s TEXT,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s TEXT,  %s INTEGER,  %s INTEGER )",
							TABLE, _ID, TYPE_BAR, ORDER_BAR, THEME_BAR, STYLE_ITEM, SIZE_ICON, LISTOTHERSTYLE, HEIGHTBAR, POSITION, ANIMATION, ANIMATION_SPEED,
							TRANSPARENT_BACKGROUND, STATE_BAR, NAME_BAR, STATE_SEARCH, STATE_SCROLLABE, WIDTH_BAR_EXPLAND, EXTRA_COLOR_SETTING,POSITION_Y, HEIGHT_GESTURE_BAR));
		}

		public static void updateWidth(SQLiteDatabase db) {
			// Bars already stored get a width of 0.
			db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT(%d)", TABLE, WIDTH_BAR_EXPLAND, 0));
		}

		public static void updateExtraColor(SQLiteDatabase db) {
			// The column is added without a declared type or default, so rows already present hold
			// NULL in it.
			db.execSQL(String.format("ALTER TABLE %s ADD %s ", TABLE, EXTRA_COLOR_SETTING));
		}
		public static void updatePositionYAndHeight(SQLiteDatabase db) {
			// Like the color column, position_y gets no type or default and starts as NULL in old
			// rows, while the gesture bar height defaults to 3000 for them.
			db.execSQL(String.format("ALTER TABLE %s ADD %s", TABLE, POSITION_Y));
			db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT(%d)", TABLE, HEIGHT_GESTURE_BAR, 3000));
		}
	}
}
