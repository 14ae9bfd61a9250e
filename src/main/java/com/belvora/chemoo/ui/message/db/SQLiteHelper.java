/*
 * Opens the local user.db SQLite database, which holds one contact table, tb_user, through a
 * single helper created on first use. onCreate builds the table with all of its columns.
 * onUpgrade, for any version rise, only makes sure the imUid column exists, so other schema
 * changes would also need code there.
 */
package com.belvora.chemoo.ui.message.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	
	// 数据库的版本号
	public static final int DB_VERSION = 13;
	// 数据库的名称
	public static final String DB_USER = "user.db";
	// 数据库表的名称
	public static final String TB_USER = "tb_user";
	// 表中字段的名称
	public static final String COL_ID = "_id";
	/**
	 * The user's id is stored as TEXT and is separate from the autoincrement _id row key.
	 */
	public static final String COL_USERID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_AVATAR = "portraitUri";
	public static final String COL_RELATION = "relation";
	public static final String COL_IMID = "imUid";
	
	
	private static SQLiteHelper instance = null;
	
	private SQLiteHelper(Context context) {
		super(context, DB_USER, null, DB_VERSION);
	}
	
	/**
	 * The helper is created on the first call with that call's context, and every later call
	 * returns the same helper whatever context it passes.
	 */
	public static SQLiteHelper getInstance(Context context) {
		if(instance == null) {
			instance = new SQLiteHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CREATE TABLE IF NOT EXISTS leaves an existing table as it is.
		String sql = "CREATE TABLE IF NOT EXISTS  " + TB_USER
				+ "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_USERID + " TEXT, "
				+ COL_IMID + " TEXT, "
				+ COL_NAME + " TEXT, " + COL_AVATAR + " TEXT, "
				// 联系人的关系：备注等
				+ COL_RELATION + " TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, from any older version, adds the imUid column when the table lacks it.
		if(newVersion > oldVersion) {
			// LIMIT 0 returns no rows, but the cursor still lists the column names, so the column
			// check reads no data.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TB_USER + " LIMIT 0", null);
			boolean hasImId = cursor.getColumnIndex(COL_IMID) != -1;
			cursor.close();
			if(!hasImId) {
				String sql = "ALTER TABLE " + TB_USER + " "
						+ " ADD " + COL_IMID + " TEXT";
				// Rows already in the table get NULL in the new imUid column.
				db.execSQL(sql);
			}
		}
	}

}
