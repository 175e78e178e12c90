/*
 * Creates the app's local SQLite schema on first open: four tables, each with an autoincrement
 * integer id. The name, factory and version given to the constructor go straight to
 * SQLiteOpenHelper.
 */
package com.obsatro.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyHelper extends SQLiteOpenHelper{

	public MyHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// SQLite does not enforce varchar(20) as a length limit, so longer titles are still
		// stored.
		db.execSQL("create table in_order(" +
				"id integer primary key autoincrement," +
				"title" +
				" varchar(20))");

		// The varchar(20) type applies only to title and tag; cid and caid are declared without a
		// type, so SQLite gives them no type affinity.
		db.execSQL("create table video_list(" +
				"id integer primary key autoincrement," +
				"cid,caid,title" +
				" varchar(20),tag" +
				" varchar(20))");

		// Every column here except id is untyped, so values keep whatever storage class they are
		// inserted with.
		db.execSQL("create table content_list(" +
				"id integer primary key autoincrement," +
				"pic,content,time,title_id,type_id,aid)");

		db.execSQL("create table comment(" +
				"id integer primary key autoincrement," +
				"pic,content,time,name,tag)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
