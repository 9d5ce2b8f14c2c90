/*
 * Creates the database at version 1 with one sheet table: autoincrement seqnum key, integer update
 * time, and text title and body. Because onUpgrade is empty, raising DB_VERSION would migrate
 * nothing.
 */
package jp.co.pelleno.blanksheets;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "blank_sheets_db";
	private static final int DB_VERSION = 1;

	public DbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		sql = "create table IF NOT EXISTS sheet ("
				+ "\tseqnum integer primary key autoincrement,"
				+ "updatedatetime integer,"
				+ " title text,"
				+ " body text"
				+ " )";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// ここでは実装しない
	}
}
