/*
 * An SQLite helper for diy.db at version 3 with two tables: mydiy holds saved shirt designs and
 * textstyle holds saved text styles. onCreate builds both tables, and the two list methods read
 * every row into beans.
 */
package com.selmero.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmero.bean.TextStyleBean;
import com.selmero.tshirtdiy.MyShirtbean;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "diy.db";
	public static final String TABLE_MYDIY = "mydiy";
	private static final int VERSION = 3;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		// Uses the fixed database name and version, so the schema is created once per install.
		this(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// getMyShirtList reads columns by position (id, name, remark, jsonfile, img_result,
		// img_effect), so this column order must stay the same.
		String sql = "create table " + TABLE_MYDIY
				+ "(id integer primary key autoincrement," + "name text,"
				+ "remark text,jsonfile text,img_result text,"
				+ "img_effect text,price real,prid text " + ")";
		db.execSQL(sql);
		sql = "create table textstyle(id integer primary key autoincrement,name text,shadow_radius real,shadow_offsetx real,shadow_color integer,shadow_offsety real,text_size real ,text_color integer ,tag text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<MyShirtbean> getMyShirtList() {
		List<MyShirtbean> shirtList = new ArrayList<MyShirtbean>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TABLE_MYDIY, null, null, null, null, null, null);
		// On an empty table moveToFirst fails and isAfterLast is true, so an empty list is
		// returned.
		c.moveToFirst();
		// Reading stops at the first row whose name is null, so for names "a", null, "b" only "a"
		// is returned.
		while (!c.isAfterLast() && (c.getString(1) != null)) {
			MyShirtbean shirt = new MyShirtbean();
			// The price and prid columns are not copied into the bean.
			shirt.id = c.getInt(0);
			shirt.name = c.getString(1);
			shirt.remark = c.getString(2);
			shirt.jsonFile = c.getString(3);
			shirt.img_result = c.getString(4);
			shirt.img_effect = c.getString(5);
			shirtList.add(shirt);
			c.moveToNext();
		}
		c.close();
		return shirtList;
	}

	public List<TextStyleBean> getTextStyleList() {
		List<TextStyleBean> styleList = new ArrayList<TextStyleBean>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query("textstyle", null, null, null, null, null, null);
		c.moveToFirst();
		// As in getMyShirtList, a null name at column 1 ends the scan early.
		while (!c.isAfterLast() && (c.getString(1) != null)) {
			TextStyleBean textStyle = new TextStyleBean();
			textStyle.id = c.getInt(0);
			// Apart from id, fields are looked up by column name, so the loop does not depend on
			// column order.
			textStyle.name = c.getString(c.getColumnIndex("name"));
			textStyle.shadow_radius = c.getFloat(c
					.getColumnIndex("shadow_radius"));
			textStyle.shadow_color = c.getInt(c.getColumnIndex("shadow_color"));
			textStyle.shadow_offsetx = c.getFloat(c
					.getColumnIndex("shadow_offsetx"));
			textStyle.shadow_offsety = c.getFloat(c
					.getColumnIndex("shadow_offsety"));
			// text_size is declared real but read with getInt, so a fractional size is not kept.
			textStyle.textsize = c.getInt(c.getColumnIndex("text_size"));
			textStyle.textcolor = c.getInt(c.getColumnIndex("text_color"));
			textStyle.tag = c.getString(c.getColumnIndex("tag"));
			styleList.add(textStyle);
			c.moveToNext();
		}
		c.close();
		return styleList;
	}

	@Override
	public void close() {
		// Closes the database handle returned by getWritableDatabase.
		getWritableDatabase().close();
	}

}
