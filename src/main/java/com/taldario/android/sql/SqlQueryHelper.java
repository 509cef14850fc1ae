/*
 * Gives one shared access point to the local dd.db database at version 1. getinstance must run
 * before any other method, because it builds the open helper from the application context;
 * contexts passed in later calls are ignored. Each operation takes a database from the helper,
 * runs one statement and in some cases closes the database again. closeDb closes whichever
 * database was last stored in the shared db field.
 */
package com.taldario.android.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SqlQueryHelper {
	private static SQLiteDatabase db;
	private static DDSQLiteOpenHelper dbhelper;
	private static SqlQueryHelper instance;
	private SqlQueryHelper(){
		
	}
	public static SqlQueryHelper getinstance(Context mcontext){
		if(instance==null){
			instance=new SqlQueryHelper();
			DDSQLiteOpenHelper myhelper = new DDSQLiteOpenHelper(mcontext.getApplicationContext(),"dd.db",null,1);
			dbhelper=myhelper;
		}
		return instance;
		
	}
	
	/**
	 * The result is always 1, and a bad statement throws SQLException out of execSQL.
	 */
	public int execDate(String sql){
		db = dbhelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
		return 1;
	}
	
	
	public void insertDate(Object obj){
		db = dbhelper.getWritableDatabase();
		Field[] field = obj.getClass().getFields();  
		for(Field f:field){
			f.getName();
		}
		
		db.close();
	}
	
	
	public void insertDate(String insql){
		db = dbhelper.getWritableDatabase();
		db.execSQL(insql);
		db.close();
	}
	
	public void insertDate(String tablename,String columhasNull,ContentValues cv){
		SQLiteDatabase db=dbhelper.getWritableDatabase();
		db.insert(tablename, columhasNull, cv);
		db.close();
	}
	
	
	public int deleteTableDate(String tablename,String whereStr,String[] whereArgs){
		db = dbhelper.getWritableDatabase();
		db.delete(tablename, whereStr, whereArgs);
		return 1;
	}
	public int updateTableDate(String tablename,ContentValues colum,String whereStr,String[] whereArgs){
		SQLiteDatabase db=dbhelper.getWritableDatabase();
		db.update(tablename, colum, whereStr, whereArgs);
		return 1;
	}
	public Map<String,Object> queryData(String tablename,String[] colums){
		String data="";
		db = dbhelper.getReadableDatabase();
		Cursor cursor = db.query(tablename, null,null, null,null, null, "id asc");
		
		// Column positions are looked up once. A name that is absent from the table gets -1 and
		// maps to an empty string.
		int[]columname=new int[colums.length];
		Map<String,Object> map=new HashMap<String, Object>();
		
		for(int i=0;i<colums.length;i++){
			columname[i]=cursor.getColumnIndex(colums[i]);
		}
		
		
	    cursor.moveToFirst();
		
		// Every row writes the same keys, so the map ends up holding the last row's values, and an
		// empty table gives an empty map.
		while (!cursor.isAfterLast()) {
			for(int i=0;i<colums.length;i++){
				map.put(colums[i], columname[i] < 0 ? data : cursor.getString(columname[i]));
			}
			cursor.moveToNext();
		}
	 	cursor.close();
		return map;
	}
	
	public int deleteTableName(String tablename) {
		SQLiteDatabase db=dbhelper.getWritableDatabase();
		db.delete(tablename, null, null);
		db.close();
		return 1;
	}
	public int closeDb(){
		db.close();
		return 1;
	}
}
