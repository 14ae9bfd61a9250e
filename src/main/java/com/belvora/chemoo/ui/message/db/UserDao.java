/*
 * Inserts contact rows into tb_user through the shared SQLiteHelper, fetching the writable
 * database on each insert.
 */
package com.belvora.chemoo.ui.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UserDao {
	private SQLiteHelper helper;
	private SQLiteDatabase db;
	
	public UserDao(Context context) {
		helper = SQLiteHelper.getInstance(context);
	}
	
	public long insert(ContentValues values) {
		db = helper.getWritableDatabase();
		// Returns the new row id, or -1 on failure; passing COL_ID as the null-column hack lets
		// empty values still insert a row.
		return db.insert(SQLiteHelper.TB_USER, SQLiteHelper.COL_ID, values);
	}
}
