/*
 * Lazy singleton that wraps DDSQLiteOpenHelper for the database "ddCoupon.db" at version 11. The
 * first getinstance call builds the helper, which opens the database and creates its tables at
 * once. Each method fetches a connection into the shared static db field, runs one insert, update,
 * delete or query, and most then close it. executeQuery, deleteTableDate, updateTableDate and
 * queryData leave it open, and closeDb later closes whatever db last held.
 */
package com.taldario.framework.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SqlQueryHelper {
	private static SqlQueryHelper instance;
	private static DDSQLiteOpenHelper dbhelper;
	private static SQLiteDatabase db;
	/**
	 * Only the first caller's context is used; later calls return the same instance and ignore
	 * their context. db is still null when it is passed to the helper, which does not use it.
	 */
	public static SqlQueryHelper getinstance(Context context){
		if(instance==null){
			instance= new SqlQueryHelper();
			DDSQLiteOpenHelper myhelper = new DDSQLiteOpenHelper(context, "ddCoupon.db", db, null, 11);
			dbhelper = myhelper;
		}
		return instance;
	}
	private SqlQueryHelper(){
		
	}
	
	/**
	 * 执行操作(增、改、删)
	 * @param sql 要执行的SQL语句
	 */
	public int execute(String sql){
		db = dbhelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
		// Always returns 1; an SQL error from execSQL is thrown to the caller rather than reported
		// through the return value.
		return 1;
	}
	/**
	 * 设定保存数据库表名为tablename的值为cv表中的值
	 * @param tablename
	 * @param cv以什么值保存数据库
	 */
	public void insert(String tablename,ContentValues cv){
		db = dbhelper.getWritableDatabase();
		db.insert(tablename, null, cv);
		db.close();
	}
	/**
	 * 更新数据
	 * @param tableName
	 * @param values
	 */
	public void update(String tableName, ContentValues values) {
        update(tableName, values, null, null);
    }

    public void update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
    	db = dbhelper.getWritableDatabase();
    	 db.update(tableName, values, whereClause, whereArgs);
    	 db.close();
    }
    /**
     * 查询条数
     * @param sql
     * @return
     */
    public int selectCount(String sql){
    	int count = 0;
    	try{
	    	db = dbhelper.getWritableDatabase();
	    	Cursor dataCount = db.rawQuery(sql,null);
	    	// The count is the number of rows the query returns. Any exception is printed and
	    	// leaves the result at 0.
	    	count = dataCount.getCount();
	    	dataCount.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	db.close();
    	return count;
    }
    /**
     * The connection stays open so the returned cursor can still be read; the caller must close
     * the cursor.
     */
    public Cursor executeQuery(String sql){
    	db = dbhelper.getWritableDatabase();
		return db.rawQuery(sql,null);
    }
	/**
	 * 按_id倒序查询表中所有记录
	 * @param table
	 * @return Cursor记录
	 */
	public Cursor selectAll(String table){
		db = dbhelper.getWritableDatabase();
		Cursor cursor = db.query(table, //表名
				 null, //查询的列通配符
				null,          //where子语句，？对应着where语句的对应的第几个参数
				null,       //selectionArgs对应上面的where中的?
				null, 		//分组
				null, 		//过滤
				"_id desc" //排序
		);
		// getCount makes the cursor run its query now, while the database is still open, before
		// close on the next line.
		cursor.getCount();
		db.close();
		return cursor;
	}
	/**
	 * 删除表
	 * @param table
	 */
	public void deleteAll(String table){
		db = dbhelper.getWritableDatabase();
		db.delete(table,null,null);
		db.close();
	}
	
	/**
	 * 数据的插入
	 * @param object插入的数据组成的对象
	 */
	public void insertDate(Object object){
		db = dbhelper.getWritableDatabase();
		Field[] fields = object.getClass().getFields();
		
		for(Field f:fields){
			f.getName();	
		}
		db.close();
	}
	/**
	 * 在数据库的tablename表中删除满足条件的数据
	 * @param tablename选择要在哪个表中删除数据
	 * @param whereClause删除数据的条件
	 * @param whereArgs删除数据的条件值
	 * @return 1成功
	 */
	public int deleteTableDate(String tablename, String whereClause,String[] whereArgs){
		db = dbhelper.getWritableDatabase();
		db.delete(tablename, whereClause, whereArgs);
		// Always returns 1, and unlike deleteAll it leaves the connection open.
		return 1;
	}
	
	/**
	 * 数据库的更改
	 * @param tablename选择要进行更改的表
	 * @param colum更改的字段名与值
	 * @param whereClause更改字段的条件
	 * @param whereArgs条件的值
	 * @return 1成功
	 */
	public int updateTableDate(String tablename,ContentValues colum,String whereClause,String[] whereArgs){
		// Uses a local variable, so the static db field keeps its earlier connection; this
		// connection is not closed.
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.update(tablename, colum, whereClause, whereArgs);
		return 1;
	}
	
	/**
	 * 
	 * @param tablename查询的数据表名
	 * @param colums选取想从结果集中选取的列
	 * @return 返回的map数据（最可能的结果是hashmap）
	 */
	public Map<String, Object> queryData(String tablename,String[] colums){
		String result = "";
		db = dbhelper.getReadableDatabase();
		// All rows are read. For each requested column that exists, its string value is stored
		// under the column name, so later rows overwrite earlier ones. Example: columns {"type"}
		// over rows "a" then "b" gives {type=b}. A missing column has index -1 and is skipped; an
		// empty table gives an empty map.
		Cursor cursor = db.query(tablename, null, null, null, null, null, "");
		int [] columname = new int[colums.length];
		for(int i = 0;i<colums.length;i++){
			columname[i] = cursor.getColumnIndex(colums[i]);
		}
		cursor.moveToFirst();
		Map<String, Object> params = new HashMap<String, Object>();
		int i = 0;
		while(!cursor.isAfterLast()){
			for(int j = 0;j<columname.length;j++){
				if(columname[j] >= 0){
					result = cursor.getString(columname[j]);
					params.put(colums[j], result);
				}
			}
			i++;
			cursor.moveToNext();
		}
		cursor.close();
		return params;
	}
	/**
	 * 删除数据库表中所有数据
	 * @param name数据表的名字
	 * @return
	 */
	public int deleteTableName(String name){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.delete(name, null, null);
		db.close();
		return 1;
	}
	/**
	 * 关闭数据库
	 * @return
	 */
	public int closeDb(){
		// Closes the connection last stored in db. If no other method has run since getinstance,
		// db is null and this throws a NullPointerException.
		db.close();
		return 1;
	}
}
