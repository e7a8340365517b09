/*
 * Defines the SQLite layout for three tables (bars, actions and shortcuts) as column-name
 * constants, column arrays to use as query projections, and static methods that run CREATE TABLE
 * and ALTER TABLE statements. Each createTable does nothing if the table already exists. The
 * BarTable add-column methods add columns that BarTable.createTable already declares, so they
 * apply only to a bar table created without those columns.
 */
package com.belrolia.sidebar.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public interface DatabaseSchema
{
    public class BarTable implements BaseColumns {

      public static final String table_name = "BarTbl";
      public static final String TYPE_BAR = "type_bar";
      public static final String ORDER = "_order";
      public static final String THEME_BAR = "theme_bar";
      public static final String STYLE_ITEM = "style_item";
      public static final String SIZE_ICON = "size_icon";
      public static final String LIST_OTHER_STYLE = "listOtherStyle";
      public static final String ANIMATION = "animation";
      public static final String ANIMATION_SPEED = "animation_speed";
      public static final String TRANSPARENT_BACKGROUND = "transparent_background";
      public static final String STATE_BAR = "state_bar";
      public static final String NAME_BAR = "name_bar";
      public static final String STATE_SEARCH = "state_search";
      public static final String STATE_SCROLLABLE = "state_scrollablle";
      public static final String HEIGHT_BAR = "heightBar";
      public static final String POSITION = "position";
      public static final String WIDTH_BAR_EXPAND = "width_bar_expand";
      public static final String EXTRA_COLOR_SETTING = "extra_color_setting";
      public static final String POSITION_Y = "position_y";
      public static final String HEIGHT_GESTURE_BAR = "height_gesture_bar";

        /**
         * Lists all twenty columns in the same order as createTable, so cursor indexes from a
         * query with this projection follow the declared layout.
         */
        public static final String[] columns =
      		{_ID,			TYPE_BAR,		ORDER,	THEME_BAR,				STYLE_ITEM,		    SIZE_ICON,		LIST_OTHER_STYLE,	HEIGHT_BAR, POSITION,	ANIMATION,			ANIMATION_SPEED,   TRANSPARENT_BACKGROUND,	STATE_BAR,			NAME_BAR,	STATE_SEARCH,			STATE_SCROLLABLE,		WIDTH_BAR_EXPAND,   EXTRA_COLOR_SETTING, POSITION_Y,    HEIGHT_GESTURE_BAR};

      public static void createTable(SQLiteDatabase db)
      {
      	// NAME_BAR and EXTRA_COLOR_SETTING are TEXT; every other column after the key is INTEGER.
      	// Because of IF NOT EXISTS, an older existing table keeps its columns and gains none here.
      	db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s TEXT,  %s INTEGER,  %s INTEGER,  %s INTEGER,  %s TEXT,  %s INTEGER,  %s INTEGER )",table_name,_ID, TYPE_BAR,ORDER,THEME_BAR,STYLE_ITEM,SIZE_ICON,LIST_OTHER_STYLE,HEIGHT_BAR,POSITION,ANIMATION,ANIMATION_SPEED,TRANSPARENT_BACKGROUND,STATE_BAR,NAME_BAR,STATE_SEARCH,STATE_SCROLLABLE,WIDTH_BAR_EXPAND,EXTRA_COLOR_SETTING, POSITION_Y, HEIGHT_GESTURE_BAR));
      }

      public static void addWidthBarExpandColumn(SQLiteDatabase db)
      {
        // With %d the clause reads DEFAULT(0), so rows already in the table read 0 for the new
        // column.
        db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT(%d)",table_name,WIDTH_BAR_EXPAND,0));
      }

      public static void addExtraColorSettingColumn(SQLiteDatabase db)
      {
        // No type is given here, unlike the TEXT in createTable, so the added column has no
        // declared type and existing rows hold NULL.
        db.execSQL(String.format("ALTER TABLE %s ADD %s ",table_name,EXTRA_COLOR_SETTING));
      }

      public static void addPositionYAndHeightGestureBarColumns(SQLiteDatabase db)
      {
        // POSITION_Y is added with no type and no default, so existing rows read NULL.
        db.execSQL(String.format("ALTER TABLE %s ADD %s", table_name,POSITION_Y));
        // Existing rows read 3000 for the gesture bar height. Tables built by createTable have no
        // default for this column, so an insert there that omits it stores NULL.
        db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT(%d)", table_name, HEIGHT_GESTURE_BAR, 3000));
      }
    }
    
    public class ActionTable implements BaseColumns {

    public static final String table_name = "ActionTbl";
    public static final String ACTION_ID = "action_id";
    public static final String BAR_ID = "bar_ID";
    public static final String PARENT_ID = "parent_ID";
    public static final String EXTRA = "extra";
    public static final String ACTION_ORDER = "action_order";

    	/**
    	 * Same order as this table's createTable, with _ID first.
    	 */
    	public static final String[] columns
	    = { _ID,ACTION_ID,BAR_ID,PARENT_ID, EXTRA, ACTION_ORDER };
    
    public static void createTable(SQLiteDatabase db)
    {
      db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT,  %s INTEGER)",table_name,_ID, ACTION_ID, BAR_ID,PARENT_ID,EXTRA,ACTION_ORDER));
    }
    }
    
    public class ShortcutTable implements BaseColumns {
	    
	    public static final String table_name = "ShortcutTbl";
	    
	    public static final String NAME = "name";
	    public static final String DATA = "data";
	    public static final String ICON = "icon";
	    public static final String VERSION = "version";

    	/**
    	 * _ID is not in this projection, so a query using it returns NAME at cursor index 0.
    	 */
    	public static final String[] columns
	    = { NAME,DATA,ICON, VERSION };
	    
	    public static void createTable(SQLiteDatabase db)
	    {
	    	// NAME is TEXT, DATA and ICON are BLOB, and VERSION is INTEGER, after the _ID key
	    	// inherited from BaseColumns.
	    	db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT,%s BLOB, %s BLOB, %s INTEGER)",table_name,_ID, NAME, DATA, ICON,VERSION));
	    	    				
	    }
    }
}
