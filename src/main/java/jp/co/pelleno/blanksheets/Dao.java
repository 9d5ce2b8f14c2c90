/*
 * Static SQLite access to the sheet table through DbOpenHelper. Each method opens its own helper
 * and database and closes them in finally. saveSheet inserts or updates by seqNum and writes a new
 * row's seqnum back into the SheetInfo, so saving the same object again updates that row.
 * getTitleList returns seqnum and title pairs newest first, with the title in the text field, and
 * getSheet returns one body. Caught exceptions make getTitleList return null and leave the other
 * methods with no result.
 */
package jp.co.pelleno.blanksheets;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class Dao {

	/**
	 * Picks insert or update by checking whether a row with info.seqNum exists, then rewrites
	 * time, title and body together.
	 */
	public static void saveSheet(Context ctx, SheetInfo info){
		DbOpenHelper helper = new DbOpenHelper(ctx);
		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();
			boolean recNotExists;
			// A seqNum that is not SEQ_NUM_NEW but has no row is inserted as a new row with a new seqnum.
			if(info.seqNum != Util.SEQ_NUM_NEW){ // -999は新規という意味
				cursor = db.rawQuery(
						"select seqnum from sheet where seqnum = ?",
						new String[]{String.valueOf(info.seqNum)});
				recNotExists = !cursor.moveToFirst();
			} else {
				recNotExists = true;
			}

			// The title is rebuilt from the full text on every save, so it tracks the first line.
			String title = getTitle(info.text);
			if(recNotExists){ // 未登録で insert
				stmt = db.compileStatement("insert into sheet (updatedatetime,title,body) values (?,?,?)");
				// Millisecond time is bound as a string into the integer column; getTitleList
				// sorts on it.
				stmt.bindString(1, String.valueOf(info.updatedatetime));
				stmt.bindString(2, title);
				stmt.bindString(3, info.text);
				stmt.executeInsert();
				if (cursor != null) { cursor.close();}
				// seqnum is autoincrement, so max(seqnum) right after the insert is the new row's
				// id; for example, if rows 1 to 7 exist, the insert gets 8 and info.seqNum becomes
				// 8.
				cursor = db.rawQuery("select max(seqnum) from sheet", new String[0]);
				if(cursor.moveToFirst()){
					info.seqNum = cursor.getInt(0);
				}
			} else { // 登録済なので update
				stmt = db.compileStatement("update sheet set updatedatetime = ?,title = ?,body = ? where seqnum = ?");
				stmt.bindString(1, String.valueOf(info.updatedatetime));
				stmt.bindString(2, title);
				stmt.bindString(3, info.text);
				stmt.bindString(4, String.valueOf(info.seqNum));
				stmt.execute();
			}
		} catch (Exception e) {
		} finally{
			if (stmt != null) { stmt.close();}
			if (db != null) { db.close();}
			if (cursor != null) { cursor.close();}
		}
	}

	/**
	 * Deletes only after confirming the row exists; an unknown seqnum does nothing.
	 */
	public static void deleteSheet(Context ctx, SheetInfo info){
		DbOpenHelper helper = new DbOpenHelper(ctx);
		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();
			cursor = db.rawQuery(
					"select seqnum from sheet where seqnum = ?",
					new String[]{String.valueOf(info.seqNum)});
			if(cursor.moveToFirst()){
				stmt = db.compileStatement("delete from sheet where seqnum = ?");
				stmt.bindString(1, String.valueOf(info.seqNum));
				stmt.execute();
			}
		} catch (Exception e) {
		} finally{
			if (stmt != null) { stmt.close();}
			if (db != null) { db.close();}
			if (cursor != null) { cursor.close();}
		}
	}

	/**
	 * Cuts to 30 characters, then to the first line break. "Shopping\nmilk eggs" gives "Shopping";
	 * 40 characters without a break give the first 30; "" stays "".
	 */
	private static String getTitle(String txt){
		// 先頭30文字までとし、その中に改行があれば改行の手前までにする。
		final int TITLE_LEN_MAX = 30;
		String result = txt;
		if (result.length() > TITLE_LEN_MAX) result = result.substring(0, TITLE_LEN_MAX);
		result = getPreBreak(result, "\r\n");
		result = getPreBreak(result, "\r");
		result = getPreBreak(result, "\n");

		return result;
	}

	/**
	 * Returns the text before the first br, or the whole text when br is absent.
	 */
	private static String getPreBreak(String txt, String br){
        String result = txt;
        int idx = result.indexOf(br);
        if (idx >= 0) result = result.substring(0, idx);

        return result;

	}

	/**
	 * Each SheetInfo carries seqNum and the title, not the body, in text; an empty table gives an
	 * empty list.
	 */
	public static List<SheetInfo> getTitleList(Context ctx){
		DbOpenHelper helper = new DbOpenHelper(ctx);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<SheetInfo> result = new ArrayList<SheetInfo>();
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(
					"select seqnum,title from sheet order by updatedatetime desc", new String[0]);
			if (cursor.moveToFirst()){
				while (!cursor.isAfterLast()){
					SheetInfo info = new SheetInfo();
					info.seqNum = cursor.getInt(0);
					info.text = cursor.getString(1);
					result.add(info);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// On error the caller gets null rather than a partial list.
			result = null;
		} finally{
			if (cursor != null) { cursor.close(); }
			if (db != null) { db.close(); }
		}
		return result;
	}

	// シートデータを id で特定して取得
	public static String getSheet(Context ctx, int seqNum){
		DbOpenHelper helper = new DbOpenHelper(ctx);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Stays "" when no row matches, as for SEQ_NUM_NEW, or on error.
		String result="";
		try {
			db = helper.getReadableDatabase();
			// Body of the row with this seqnum.
			cursor = db.rawQuery(
					"select body from sheet where seqnum = ?",
					new String[]{String.valueOf(seqNum)});
			if (cursor.moveToFirst()){
				result = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally{
			if (cursor != null) { cursor.close(); }
			if (db != null) { db.close(); }
		}
		return result;
	}


}
