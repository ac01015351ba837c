/*
 * Wraps the SQLite file mynote.db, which has header, share, canvas, palette and colorpicker
 * tables. open must be called before any query or update method, because db is assigned only
 * there. Canvas and color picker rows are keyed by an autoincrement _id. The header and share
 * tables are rewritten as a single row on each update. DatabaseHelper builds the full schema for a
 * new file and upgrades older files step by step.
 */
package com.elreren.ggp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAdapter {
	public static final String	HEADER_COL_STARTUP_COUNT			= "startup_count";
	public static final String	HEADER_COL_STARTUP_VERSION_CODE 	= "startup_version_code";
	public static final String	SHARE_COL_SIZE						= "size";
	public static final String	SHARE_COL_COUNT						= "count";
	public static final String	CANVAS_COL_ID						= "_id";
	public static final String	CANVAS_COL_SIZE_W					= "size_w";
	public static final String	CANVAS_COL_SIZE_H					= "size_h";
	public static final String	CANVAS_COL_DATA						= "data";
	public static final String	CANVAS_COL_TITLE					= "title";
	public static final String	CANVAS_COL_CREATE_DATE				= "create_date";
	public static final String	CANVAS_COL_UPDATE_DATE				= "update_date";
	public static final String	PALETTE_COL_ID						= "_id";
	public static final String	PALETTE_COL_SIZE					= "size";
	public static final String	PALETTE_COL_DATA					= "data";
	public static final String	COLOR_PICKER_COL_ID					= "_id";
	public static final String	COLOR_PICKER_COL_DATA				= "data";
	private static final String	HEADER_TABLE_NAME					= "header";
	private static final String	SHARE_TABLE_NAME					= "share";
	private static final String	CANVAS_TABLE_NAME					= "canvas";
	private static final String	PALETTE_TABLE_NAME					= "palette";
	private static final String	COLOR_PICKER_TABLE_NAME				= "colorpicker";
												
	/** データベース名 */
	static final String			DATABASE_NAME           			= "mynote.db";
	/**
	 * Each constant is the last schema version without a given change. onUpgrade applies that
	 * change when oldVersion is at or below the constant and newVersion is above it.
	 */
	static final int			DATABASE_VERSION_COLOR_PICKER		= 4;
	static final int			DATABASE_VERSION_CANVAS_TITLE		= 5;
	static final int			DATABASE_VERSION_VERSION_CODE		= 6;
	/** データベースバージョン */
	static final int			DATABASE_VERSION					= 7;
																	
	protected final Context		context;
	
	protected DatabaseHelper	dbHelper;
	/**
	 * Null until open is called.
	 */
	protected SQLiteDatabase	db;
	
	/**
	 * コンストラクタ
	 */
	public DbAdapter(Context context)
	{
		this.context = context;
		this.dbHelper = new DatabaseHelper(this.context);
	}
	
	public DbAdapter open()
	{
		// getWritableDatabase may first run onCreate or onUpgrade through the helper.
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		dbHelper.close();
	}
	
	/**
	 * Null columns selects every column; the caller must close the returned cursor.
	 */
	public Cursor selectCanvasAll()
	{
		String[] columns = null;
		return db.query(CANVAS_TABLE_NAME, columns, null, null, null, null, null);
	}
	
	public Cursor selectCanvas(int id)
	{
		// The id is an int, so concatenating it into the selection needs no quoting.
		String selection = CANVAS_COL_ID + " = " + id;
		String[] columns = null;
		return db.query(CANVAS_TABLE_NAME, columns, selection, null, null, null, null);
	}
	
	/**
	 * Sets both dates to the same time. SQLiteDatabase.insert returns the new row id, cast here to
	 * int, or -1 on failure.
	 */
	public int insertCanvas(int width, int height, byte[] data, String title, String time)
	{
		ContentValues values = new ContentValues();
		values.put(CANVAS_COL_SIZE_W, Integer.valueOf(width));
		values.put(CANVAS_COL_SIZE_H, Integer.valueOf(height));
		values.put(CANVAS_COL_DATA, data);
		values.put(CANVAS_COL_TITLE, title);
		values.put(CANVAS_COL_CREATE_DATE, time);
		values.put(CANVAS_COL_UPDATE_DATE, time);
		return (int)db.insert(CANVAS_TABLE_NAME, null, values);
	}
	
	/**
	 * Returns the number of rows changed, which is 0 when no row has that id; the create date is
	 * left unchanged.
	 */
	public int updateCanvas(int id, byte[] data, String time)
	{
		ContentValues values = new ContentValues();
		values.put(CANVAS_COL_DATA, data);
		values.put(CANVAS_COL_UPDATE_DATE, time);
		String whereClause = CANVAS_COL_ID + " = " + id;
		return db.update(CANVAS_TABLE_NAME, values, whereClause, null);
	}
	
	public int updateCanvasTitle(int id, String title)
	{
		ContentValues values = new ContentValues();
		values.put(CANVAS_COL_TITLE, title);
		String whereClause = CANVAS_COL_ID + " = " + id;
		return db.update(CANVAS_TABLE_NAME, values, whereClause, null);
	}
	
	public void deleteCanvas(int id)
	{
		db.delete(CANVAS_TABLE_NAME, CANVAS_COL_ID + " = " + id, null);
	}
	
	public Cursor selectShare()
	{
		String[] columns = null;
		return db.query(SHARE_TABLE_NAME, columns, null, null, null, null, null);
	}

	/**
	 * Deletes all rows before inserting, so the table holds at most one row after this call.
	 */
	public int updateShare(int size, int count)
	{
		db.delete(SHARE_TABLE_NAME, null, null);
		ContentValues values = new ContentValues();
		values.put(SHARE_COL_SIZE, size);
		values.put(SHARE_COL_COUNT, count);
		return (int) db.insert(SHARE_TABLE_NAME, null, values);
	}

	public Cursor selectHeader()
	{
		String[] columns = null;
		return db.query(HEADER_TABLE_NAME, columns, null, null, null, null, null);
	}
	
	/**
	 * Same single-row replacement as updateShare, applied to the header table.
	 */
	public int updateHeader(int startupCount, int startupVersionCode)
	{
		db.delete(HEADER_TABLE_NAME, null, null);
		ContentValues values = new ContentValues();
		values.put(HEADER_COL_STARTUP_COUNT, startupCount);
		values.put(HEADER_COL_STARTUP_VERSION_CODE, startupVersionCode);
		return (int) db.insert(HEADER_TABLE_NAME, null, values);
	}
	
	public Cursor selectColorPickerAll()
	{
		String[] columns = null;
		return db.query(COLOR_PICKER_TABLE_NAME, columns, null, null, null, null, null);
	}
	
	/**
	 * Returns the new _id or -1; EditPaletteData checks for -1 before keeping the color.
	 */
	public int insertColorPicker(byte[] data)
	{
		ContentValues values = new ContentValues();
		values.put(COLOR_PICKER_COL_DATA, data);
		return (int)db.insert(COLOR_PICKER_TABLE_NAME, null, values);
	}
	
	public void deleteColorPicker(int id)
	{
		db.delete(COLOR_PICKER_TABLE_NAME, COLOR_PICKER_COL_ID + " = " + id, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * コンストラクタ
		 */
		public DatabaseHelper(Context context)
		{
			// コンテキスト、データベース名、カーソルファクトリー設定、データベースバージョン
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only for a new file and creates the current schema directly, including the columns
		 * that onUpgrade adds, so a new file never passes through onUpgrade.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(
				"CREATE TABLE " + HEADER_TABLE_NAME + " ("
					+ HEADER_COL_STARTUP_COUNT + " INTEGER NOT NULL,"
					+ HEADER_COL_STARTUP_VERSION_CODE + " INTEGER"
					+ ");");
			db.execSQL(
				"CREATE TABLE " + CANVAS_TABLE_NAME + " ("
					+ CANVAS_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ CANVAS_COL_SIZE_W + " INTEGER NOT NULL,"
					+ CANVAS_COL_SIZE_H + " INTEGER NOT NULL,"
					+ CANVAS_COL_DATA + " BLOB,"
					+ CANVAS_COL_TITLE + " TEXT,"
					+ CANVAS_COL_CREATE_DATE + " TEXT,"
					+ CANVAS_COL_UPDATE_DATE + " TEXT"
					+ ");");
			db.execSQL(
				"CREATE TABLE " + PALETTE_TABLE_NAME + " ("
					+ PALETTE_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ PALETTE_COL_SIZE + " INTEGER NOT NULL,"
					+ PALETTE_COL_DATA + " BLOB"
					+ ");");
			db.execSQL(
				"CREATE TABLE " + SHARE_TABLE_NAME + " ("
					+ SHARE_COL_SIZE + " INTEGER NOT NULL,"
					+ SHARE_COL_COUNT + " INTEGER NOT NULL"
					+ ");");
			db.execSQL(
				"CREATE TABLE " + COLOR_PICKER_TABLE_NAME + " ("
					+ COLOR_PICKER_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLOR_PICKER_COL_DATA + " BLOB"
					+ ");");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// The steps run in ascending order and each checks its own range. Example: from
			// version 4 to 7 all three steps run; from version 6 only the last one runs.
			if (oldVersion <= DATABASE_VERSION_COLOR_PICKER && DATABASE_VERSION_COLOR_PICKER < newVersion) {
				db.execSQL(
					"CREATE TABLE " + COLOR_PICKER_TABLE_NAME + " ("
						+ COLOR_PICKER_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ COLOR_PICKER_COL_DATA + " BLOB"
						+ ");");
			}
			if (oldVersion <= DATABASE_VERSION_CANVAS_TITLE && DATABASE_VERSION_CANVAS_TITLE < newVersion) {
				// Existing canvas rows get NULL in the three new columns.
				db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_TITLE + " TEXT;");
				db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_CREATE_DATE + " TEXT;");
				db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_UPDATE_DATE + " TEXT;");
			}
			if (oldVersion <= DATABASE_VERSION_VERSION_CODE && DATABASE_VERSION_VERSION_CODE < newVersion) {
				// Existing header rows get NULL for the version code.
				db.execSQL("ALTER TABLE " + HEADER_TABLE_NAME + " ADD COLUMN " + HEADER_COL_STARTUP_VERSION_CODE + " INTEGER;");
			}
		}
	}
}
