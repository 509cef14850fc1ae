/*
 * Creates and keeps the app's local SQLite tables: search history, JSON cache entries, activity
 * mappings, saved URLs, the shopping cart, gift records, dinner-call records and push messages.
 * The constructor opens a writable database at once and then runs creatTable. Every statement in
 * creatTable uses IF NOT EXISTS, so it can run on every open without error. onCreate does nothing,
 * so tables come from the constructor path and from onUpgrade. onUpgrade drops only the shopping
 * cart table and then rebuilds whatever is missing.
 */
package com.taldario.framework.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldario.android.privilege.service.DDService;

public class DDSQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Cart rows keep prices, limits and flags as nvarchar text rather than numbers, and savetime
	 * as DOUBLE; the table name comes from DDService.SHOPPING_CART_TB.
	 */
	private static final String CREATE_SHOPPING_CART_TB = "create table IF NOT EXISTS  " +DDService.SHOPPING_CART_TB+ "("
			+ " _id integer primary key autoincrement,"
			+ "disid nvarchar(30),"
			+ "url text,"//加载图片的URL
			+ "number Integer,"
			+ "savetime DOUBLE,"
			+ "quondam_price nvarchar(20),"
			+ "preferential_price nvarchar(20),"
			+ "member_price nvarchar(20),"
			+ "course_id nvarchar(20),"
			+ "course_type_id nvarchar(20),"
			+ "name nvarchar(20),"
			+ "isSpecialPrice nvarchar(20),"
			+ "islimit nvarchar(20),"
			+ "limitcount nvarchar(20),"
			+ "sold_count nvarchar(20),"
			+ "is_exchange nvarchar(5)"
			+ ")";
	
	/**
	 * 更名旧购物车表的SQL
	 */
	private static final String CREATE_TEMP_SHOPPING_CART_TB = "alter table "
			+ DDService.SHOPPING_CART_TB + " rename to "
			+ DDService.TEMP_SHOPPING_CART_TB;
	
	/***
	 * 从旧表提取数据并填入新表的SQL语句
	 */
	private static final String COPY_SHOPPING_CART_FROM_OLD_TABLE = "insert into "
			+ DDService.SHOPPING_CART_TB + " select *,'','','' from "
			+ DDService.TEMP_SHOPPING_CART_TB;
	
	/***
	 * 删除临时表的SQL语句
	 */
	private static final String DROP_TEMP_SHOPPING_CART_TB = "drop table "
			+ DDService.TEMP_SHOPPING_CART_TB;
	
	
	
	
	public DDSQLiteOpenHelper(Context context, String name, SQLiteDatabase db,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// getWritableDatabase runs SQLiteOpenHelper's create or upgrade callback for the given
		// version first, so on a version bump onUpgrade has already dropped the cart before
		// creatTable runs here; the db parameter is not used.
		SQLiteDatabase writableDb = this.getWritableDatabase();
		creatTable(writableDb);
	}
	/**
	 * 创建表
	 * */
	public void creatTable(SQLiteDatabase db){
		db.execSQL("create table IF NOT EXISTS  search_list(_id integer primary key autoincrement,type nvarchar(50), address nvarchar(50), value text, text nvarchar(50),remark nvarchar(300))");
		// key is NOT NULL UNIQUE, so SQLite rejects a second cache row with the same key.
		db.execSQL("create table IF NOT EXISTS  json_caches(_id integer primary key autoincrement,type nvarchar(50),key TEXT NOT NULL UNIQUE,value TEXT,validity_duration DOUBLE,saved_time DOUBLE,readed_count INTEGER DEFAULT 0,status int DEFAULT 0,remark nvarchar(100))");
		db.execSQL("create table IF NOT EXISTS  activity_insinuate(_id integer primary key autoincrement,a_type nvarchar(50),a_name nvarchar(100))");
		db.execSQL("create table IF NOT EXISTS  url_save(_id integer primary key autoincrement,type nvarchar(10),usetime nvarchar(30),url nvarchar(500))");
		db.execSQL(CREATE_SHOPPING_CART_TB);
		db.execSQL("create table IF NOT EXISTS  given_to_friend(_id integer primary key autoincrement,order_id nvarchar(100),given_time nvarchar(100),flag nvarchar(1))");
		db.execSQL("create table IF NOT EXISTS  call_out_dinner(_id integer primary key autoincrement,coupou_id nvarchar(100),call_time nvarchar(100),flag nvarchar(1))");
		db.execSQL("create table IF NOT EXISTS  push_message(_id integer primary key autoincrement,message_id nvarchar(100),message_content nvarchar(100),date DOUBLE)");
	}
	/**
	 * 创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * 升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from any older version discards all cart rows. The other tables keep their
		// data, and because creatTable only creates missing tables, their existing columns stay as
		// they were.
		db.execSQL("DROP TABLE IF EXISTS " + DDService.SHOPPING_CART_TB);
		creatTable(db);
	
	}
}
