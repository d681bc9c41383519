/*
 * Owns the app's SQLite file with two tables: push_message for pushed messages and
 * oath_token_table for user tokens. It writes tokens, reads them back as UserToken objects, and
 * queries or deletes push messages. Callers get the shared instance from getInstance, and each
 * method opens the writable database itself. Closing a returned Cursor is left to the caller,
 * while the token lookups close their own.
 */
package com.selmero.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selmero.model.UserToken;
import com.selmero.utils.StringUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper databaseHelper = null;

	public static DatabaseHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		// Created once at version 1 on the first call; later calls return that instance and ignore
		// their context, name and factory.
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context, name, factory, 1);
		}
		return databaseHelper;
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 数据库首次创建时建表<br>
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an integer primary key, so SQLite assigns it when an insert leaves it out, as
		// insertOathToken does.
		String create_table = "create table push_message(_id integer primary key, " + "app_id integer, "
				+ "title text, " + "content text)";
		db.execSQL(create_table);

		String create_oath_table = "create table oath_token_table(_id integer primary key, "
				+ "user_id integer, token text)";
		db.execSQL(create_oath_table);

	}

	/**
	 * 版本升级时删除旧表并重新建表<br>
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upward version change drops both tables, discarding all stored messages and tokens,
		// before recreating them.
		db.execSQL("DROP TABLE IF EXISTS push_message");
		db.execSQL("DROP TABLE IF EXISTS oath_token_table");
		onCreate(db);
	}

	public void insertOathToken(UserToken userToken){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("insert into oath_token_table(user_id, token) values" + "(?,?)",
				new Object[] { userToken.getUserId(), userToken.getToken() });
	}

	public void updateUserToken(String userId, String token){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update oath_token_table set token=? where user_id=?", new Object[] { token, userId });
	}

	public void delUserToken(){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from oath_token_table ");
	}

	public UserToken findTokenByUserId(String userId){
		UserToken userToken = null;
		// Returns null only for a null or empty userId. Otherwise it always returns a UserToken,
		// with unset fields when no row matches and the last row read when several match.
		if(StringUtils.isNotEmpty(userId)){
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery(
					"select user_id, token from oath_token_table where user_id=?", new String[] { userId });
			userToken = new UserToken();
			while (cursor.moveToNext()) {
				userToken.setToken(cursor.getString(cursor.getColumnIndex("token")));
				userToken.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			}
			cursor.close();
		}
		return userToken;
	}

	public UserToken findUserToken(){
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select user_id, token from oath_token_table ", null);
		UserToken  userToken = new UserToken();
		// Reads every row regardless of user, so the result holds the last row returned, or unset
		// fields on an empty table.
		while (cursor.moveToNext()) {
			userToken.setToken(cursor.getString(cursor.getColumnIndex("token")));
			userToken.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		}
		cursor.close();
		return userToken;
	}

	/**
	 * 按关键字模糊搜索所有符合的记录
	 */
	public Cursor findAll(String name) {
		Cursor cursor = null;
		// A null or empty name returns null instead of a Cursor. The trim runs after this check,
		// so a name of only spaces becomes "%%" and matches every non-null value.
		if (name != null && !name.equalsIgnoreCase("")) {
			SQLiteDatabase db = getWritableDatabase();
			// Wrapping in % gives substring matching; for " ab " the pattern is "%ab%", bound to
			// all four placeholders.
			String keyword = "%" + name.trim() + "%";
			cursor = db.rawQuery(
					"select distinct " + "name_all,"
							+ "name_breviary,"
							+ "name,"
							+ "series_id," + "pname " + " from push_message"

							+ " where name like ?"
							+ " or name_all like ?"
							+ " or name_breviary like ?"
							+ " or pname like ?"

							+ " order by _id", new String[] { keyword, keyword, keyword, keyword });

		}
		return cursor;
	}



	public Cursor getDataBySeriesName(String names) {
		Cursor cursor = null;
		// names is spliced into the IN list as written, so it must already be a comma-separated
		// list of quoted SQL literals such as 'a','b'. Null or empty returns null.
		if (names != null && !names.equalsIgnoreCase("")) {
			SQLiteDatabase db = getWritableDatabase();
			Log.d("搜索：", "SQL:select distinct " + "name_all,"
					+ "name_breviary,"
					+ "name,"
					+ "series_id," + "pname " + " from push_message"
					+ " where name in (" + names + ")"+ "order by _id");
			cursor = db.rawQuery("select distinct " + "name_all,"
					+ "name_breviary,"
					+ "name,"
					+ "series_id," + "pname " + " from push_message"
					+ " where name in (" + names + ")" + "order by _id", null);
		}
		return cursor;
	}



	/**
	 * Same as getDataBySeriesName but filters on bname.
	 */
	public Cursor getDataByBrandName(String names) {
		Cursor cursor = null;
		if (names != null && !names.equalsIgnoreCase("")) {
			SQLiteDatabase db = getWritableDatabase();
			Log.d("搜索：", "SQL:select distinct " + "name_all,"
					+ "name_breviary,"
					+ "name,"
					+ "series_id," + "pname " + " from push_message"
					+ " where bname in (" + names + ")"+ "order by _id");
			cursor = db.rawQuery("select distinct " + "name_all,"
					+ "name_breviary,"
					+ "name,"
					+ "series_id," + "pname " + " from push_message"
					+ " where bname in (" + names + ")" + "order by _id", null);
		}
		return cursor;
	}

	public Cursor getPushMessageData() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select distinct _id, title, content from push_message order by _id", null);
		return cursor;
	}

	public void deleteMessageById(int messageId){
		SQLiteDatabase db = getWritableDatabase();
		// The int id is formatted directly into the statement; an id with no row deletes nothing.
		String deleteSql = "delete from push_message where _id=" + messageId;
		db.execSQL(deleteSql);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Opening the file with a lower version than it has fails with this exception instead of
		// using the newer schema.
		throw new SQLiteException("Can't downgrade database from version "
				+ oldVersion + " to " + newVersion);
	}
}
