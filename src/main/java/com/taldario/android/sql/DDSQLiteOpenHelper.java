/*
 * Defines the local schema. When the database file is first created, SQLiteOpenHelper calls
 * onCreate, which makes three tables for the system version, city data and version upgrade
 * records.
 */
package com.taldario.android.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DDSQLiteOpenHelper extends SQLiteOpenHelper {

	public DDSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}



	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists sys_version(id integer primary key,version varchar(10))");
		db.execSQL("create table if not exists city_data(cid integer primary key,cityno integer,cityname varchar(10))");
		db.execSQL("create table if not exists version_update(cur_version integer primary key,target_version integer,systype varchar(10))");
	}

	/**
	 * Left empty, so raising the version number leaves the existing tables unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
