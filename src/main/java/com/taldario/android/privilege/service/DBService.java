/*
 * Keeps the app's local data in SQLite through one shared SqlQueryHelper: expiring binary and JSON
 * response caches, coupon-pocket records, per-merchant shopping carts, search history, viewed
 * merchants, and call and order marks. A cache row counts as live while saved_time +
 * validity_duration is greater than the current time in milliseconds. The cache writers,
 * getBinCache and getJsonCache pass keys through filterKey, so URL variants land on one row. A
 * pocket item spans two tables: its cache row is retyped to ddputinpock, and a USER_COUPON row for
 * the user moves through the states add, has and del. getinstance must run before anything else,
 * static methods included, because it installs the helper the queries use.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.PointMenuActivity;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 业务层的数据本地化服务类
 * 作用:存储持久化的数据,并进行读写操作
 */
public class DBService 
{
	/**
	 * The interval constants are counts of seconds, e.g. day1 = 60*60*24 = 86400 and hour_half =
	 * 1800. updateDetailtoDis multiplies forever by 1000 before storing it beside the millisecond
	 * saved_time, which gives 1e12.
	 */
	public static float forever=1000*1000*1000;//永久
	public static float halfyear=60*60*24*15;//15天
	public static float hour_half=60*30;//半小时
	public static float hour1=60*60*1;//1小时
	public static float hour4=60*60*4;//4小时
	public static float day1=60*60*24*1;//1天
	public static float day3=60*60*24*3;//3天
	public static float day7=60*60*24*7;//7天
	public static float day15=60*60*24*15;//15天
	public static float day30=60*60*24*30;//1个月
	/**
	 * Limit enforced by removeExtraHistory on the total row count of search_list, counted across
	 * every type together.
	 */
	public static final int HISTORY_COUNT=7;//最多历史记录条数
	/**
	 * These strings are values of the type column in the binary cache table. clearBinCache deletes
	 * only DDGETBIN, CPL and DDHOMEGETBIN rows, so pocket, merchant, two-code and userinfo rows
	 * survive it.
	 */
	public static final String DDPUTINPOCK="ddputinpock";//收钱包
	public static final String DDPUTINPOCK_EXP="ddputinpock_exp";//收钱包
	public static final String DDPUTINDIS="ddputindis";//收商户
	public static final String DDHOMEGETBIN="ddhomegetbin";//首页不更新数据
	public static final String DDGETBIN="ddgetbin";//一般数据
	public static final String DDTWOCODE="ddtowcode";//2维码数据
	public static final String DDATECONFIG="ddateconfig";//时间配置文件
	public static final String CPL="cpl";//分类
	static HashMap<Integer, String> defalutCityDate=new HashMap<Integer, String>();
	/**
	 * Lazily created single instance. getinstance also installs sqlhelper, so a static method such
	 * as delOverdue called before getinstance would dereference a null helper.
	 */
	public static DBService db;
	private static SqlQueryHelper sqlhelper;

	/**
	 * Runs once at class load and seeds defalutCityDate with a single entry under key 1.
	 */
	static
	{
		defalutCityDate.put(1, "");
	}

	/**
	 * The first call creates the instance and builds the helper from that caller's context. Later
	 * calls reuse both and only replace mc with the newest context.
	 */
	public static DBService getinstance(Context c)
	{
		if(db==null)
		{
			db=new DBService();
			setSqlhelper(SqlQueryHelper.getinstance(c));
		}
		mc = c;
		return db;
	}
    
	private DBService ()
	{
	}

	
  /**
   * Looks up a cached address by exact text match, because x and y are concatenated into the SQL
   * through Double's toString (116.4 becomes '116.4'). Returns an empty map when no row has a
   * non-null addr. cityid is added only together with addr, and only when it is non-null.
   */
  public HashMap<String, String> getAddr(Double x,Double y)
  {
   String sql="select addr,cityid from locationcache where x='"+x+"' and y='"+y+"'";
   Cursor cs=getSqlhelper().executeQuery(sql);
   HashMap<String, String> item= new HashMap<String, String>();
   try 
   {
     //只取第一条地址不为空的记录
     while(cs.moveToNext())
    {
    	HashMap<String, String> addr=new HashMap<String, String>();
    	if(cs.getString(cs.getColumnIndex("addr"))!=null)
    	{
    		item.put("addr", cs.getString(cs.getColumnIndex("addr")).toString());
    		if(cs.getString(cs.getColumnIndex("cityid"))!=null)
    		{
    			item.put("cityid", cs.getString(cs.getColumnIndex("cityid")).toString());
    		}
    		break;
    	}
    }
   }
   catch (Exception e) 
   {
	e.printStackTrace();
   }
   getSqlhelper().closeDb();
   cs.close();
   return item;
 }

  /**
   * Returns one map per url_save row. A null column is left out of that row's map instead of being
   * stored as null.
   */
  public ArrayList<HashMap<String, String>>getUrl_save(){
	  String sql="select * from url_save";
	   Cursor cs=getSqlhelper().executeQuery(sql);
	   
	   ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>(); 
	   try 
	   {
	     while(cs.moveToNext())
	    {
	    	HashMap<String, String> item= new HashMap<String, String>();
	    	if( cs.getString(cs.getColumnIndex("url"))!=null)
	    	{
	    		item.put("url", cs.getString(cs.getColumnIndex("url")).toString());
	    	}
	    	
	    	if( cs.getString(cs.getColumnIndex("type"))!=null)
	    	{
	    		item.put("type", cs.getString(cs.getColumnIndex("type")).toString());
	    	}
	    	
	    if( cs.getString(cs.getColumnIndex("usetime"))!=null)
	    	{
	    		item.put("usetime", cs.getString(cs.getColumnIndex("usetime")).toString());
	    	}
	    	list.add(item);
	    }
	   }
	   catch (Exception e) 
	   {
		e.printStackTrace();
	   }
	   getSqlhelper().closeDb();
	   cs.close();
	   return list;
  }
  
/**
  * 将内容存入数据表,已有相同记录时先删除再插入
  * @param table 表名称
  * @param key 字段名
  * @param value 字段值
  * @param sql 插入的语句
  */
	private void insertDBDetail(String table, String key,String value, String sql) 
	{
		// Replace-style write. After the key is normalized, an empty table, key or value, or an
		// sql of three characters or fewer, makes the call do nothing. Rows whose key column
		// equals value are deleted before sql runs, so re-saving a merchant removes its old row
		// and the insert gives it a higher _id.
		key=filterKey(key);
		if (table.length() > 0 && key.length() > 0 && value.length() > 0
				&& sql.length() > 3) 
			{
				if (searchRepeat(table, key, value) < 1) 
					{
						getSqlhelper().execute(sql);
					}
				else 
					{
					delKey(table, key, value);
				    getSqlhelper().execute(sql);
					}
			}
	}
	
  /**
   * 将内容存入数据表,已有相同记录时不插入
   * @param table
   * @param key
   * @param value
   * @param sql
   */
 private void insertDB(String table, String key,String value, String sql) 
 {
	// Insert-if-absent variant. The guards are the same as in insertDBDetail, but when a row whose
	// key column equals value already exists, sql is not run at all.
	key=filterKey(key);
	if (table.length() > 0 && key.length() > 0 && value.length() > 0
			&& sql.length() > 3) 
	{
     if (searchRepeat(table, key, value) < 1)
	    getSqlhelper().execute(sql);
	}
 }

  /**
   * Runs the given statement with no checks. setSearchHistory performs its own delete before
   * calling it.
   */
  private void insertDB(String sql) 
  {
	  getSqlhelper().execute(sql);
  }

  /**
 * 检查是否已含有数据
 * @param table 表名称
 * @param key 字段名
 * @param value 字段值
 * @return int 可表示是否含有重复内容
 */
private int searchRepeat(String table, String key,String value) 
  {
	   	// Counts rows whose key column equals value. Only value is quoted with sqlEscapeString;
	   	// table and key go in as given, so they must be plain names. count(*) yields one row, so
	   	// the loop reads that single number, and 0 means absent.
	   	key=filterKey(key);
		String sql = "select count(*) from " + table + " where " + key + "="+ DatabaseUtils.sqlEscapeString(value);
		Cursor cs = getSqlhelper().executeQuery(sql);
		int count = 0;
		while (cs.moveToNext()) 
		{
			count = cs.getInt(0);
		}
        cs.close();
		return count;
  }

private void delKey(String table, String key, String value) 
 {
	   // Deletes every row whose key column equals value. An empty value does nothing.
	   key=filterKey(key);
	   if (value.length() > 0) 
		 {
		   String sql = "delete from " + table + " where " + key+ "=" + DatabaseUtils.sqlEscapeString(value);
		   getSqlhelper().execute(sql);
		 }
		   
 }

private void delTable(String table) 
{
	// Empties the whole named table. delJsonCache relies on this.
	if (table.length() > 0) 
	{
		String sql = "delete from " + table;
		getSqlhelper().execute(sql);
	}
	
}

public void saveBinCache(String type,String key,byte[] bin,double cache_period) throws Exception 
{
	// Upsert into the binary cache keyed by the normalized key. A new row gets type, value,
	// validity_duration and saved_time. An existing row keeps its type and only has value,
	// duration and timestamp replaced. saved_time is in milliseconds, so cache_period must be too:
	// 60000 saved at T stays readable until T + 60000. An empty type or key, or a null or empty
	// bin, skips the write but still closes the database.
	key=filterKey(key);
	if (type.length() > 0 && key.length() > 0 && bin!=null && bin.length> 0) 
		{
		if (searchRepeat(DDService.TNameCache_bin,"key", key) < 1) 
		   {
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("key", key);
			values.put("value", bin);
			values.put("validity_duration", cache_period);
			values.put("saved_time", new Date().getTime());
         	getSqlhelper().insert(DDService.TNameCache_bin, values);
		    } 
		   else 
		   {
			ContentValues values = new ContentValues();
			values.put("value", bin);
			values.put("saved_time", new Date().getTime());
			values.put("validity_duration", cache_period);
			getSqlhelper().update(DDService.TNameCache_bin, values, "key=?",new String[] { key });
		   }
	  	}
	getSqlhelper().closeDb();
}

  //读取用户信息缓存
  public byte[] getUserBinCache(Context mthis) 
  {
	// Returns the value of the first userinfo row, with no expiry condition, or null when there is
	// none or the query fails. In debug builds the query also selects validity_duration and the
	// remaining milliseconds, and column 1, the duration, is logged.
	byte[] bin = null;
	
	Cursor cs= null;
	try 
		{
		   long nowtime = new Date().getTime();
		   String sql="";
		   if(AndroidUtil.isDebug())
		   {
			   sql = "select value,validity_duration,(saved_time + validity_duration-"+ nowtime+ ") from "+ DDService.TNameCache_bin+ " where type='userinfo' ";
		   }
		   else
		   {
			   sql = "select value from "+ DDService.TNameCache_bin+ " where type='userinfo'";
		   }
			cs = getSqlhelper().executeQuery(sql);
			if (cs.moveToNext()) 
			{
				bin = cs.getBlob(0);
				if(AndroidUtil.isDebug())
				{
					 DdUtil.log("数据库中取出的缓存时间:"+cs.getString(1));
				}
			}
			cs.close();
			getSqlhelper().closeDb();
	
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally
		{
		if(cs!=null)cs.close();
		if(getSqlhelper()!=null)getSqlhelper().closeDb();
		}
       return bin;
  }
  
  /**
   * 转换缓存的key值
   * 1. /detail.do 的地址去掉 "&detail=1" 及其后的参数
   * 2. /get_poi_list.do 的地址去掉 "&privilege_desc=1" 及其后的参数
   * @param key
   * @return
   */
  public static  String filterKey(String key) 
  {
		// From the first "&detail=1" in a /detail.do key, or the first "&privilege_desc=1" in a
		// /get_poi_list.do key, everything to the end is cut off. URLs that differ only after that
		// marker therefore share one cache row: "/detail.do?disid=5&detail=1&x=2" becomes
		// "/detail.do?disid=5". A null key is returned unchanged.
		if (key != null) 
		{
//			detail=1不会影响缓存的更新
			if(key.contains("/detail.do")&&key.contains("&detail=1"))
			{
				key = key.substring(0,key.indexOf("&detail=1"));
			}
			if(key.contains("/get_poi_list.do")&&key.contains("&privilege_desc=1"))
			{
				key = key.substring(0,key.indexOf("&privilege_desc=1"));
			}
		}
		return key;
  }
  
  /**
   * 从缓存读取数据
   * @param key:	String
   * @return:	byte[]
   */
  public byte[] getBinCache(Context mthis,String key,boolean isneedfeedback,String type) 
  {
	  
	   // The unfiltered key is kept so that the background refresh asks for the full URL the
	   // caller gave, while the lookup uses the normalized key.
	   String org_key=key;
	   key=filterKey(key);
		byte[] bin = null;
		Cursor cs= null;
		try 
		   {
			   long nowtime = new Date().getTime();
			   String sql="";
			   // Only unexpired rows match: saved_time + validity_duration must exceed nowtime in
			   // milliseconds. The debug query adds duration, remaining time and type columns, but
			   // only column 0 is read.
			   if(AndroidUtil.isDebug())
			   {
                  sql = "select value,validity_duration,(saved_time + validity_duration-"+ nowtime+ "),type from "+ DDService.TNameCache_bin+ " where  key="+DatabaseUtils.sqlEscapeString(key)+" and (saved_time + validity_duration) > "+ nowtime;
			   }
			   else
			   {
				   sql = "select value from "+ DDService.TNameCache_bin+ " where  key="+DatabaseUtils.sqlEscapeString(key)+" and (saved_time + validity_duration) > "+ nowtime;
			   }
			   // A null type matches rows of any type. Otherwise the row's type must equal it as
			   // well.
			   if(type!=null)
			   {
				   sql+= " and type="+DatabaseUtils.sqlEscapeString(type);
			   }
			   cs = getSqlhelper().executeQuery(sql);
				// Only the first matching row is used. With isneedfeedback set, a hit also starts
				// a background fetch of the original URL, so the caller gets the cached bytes at
				// once. A miss never triggers that fetch.
				if (cs.moveToNext()) 
				{
					bin = cs.getBlob(0);
					if (isneedfeedback) 
					{
						sendUrltoService(mthis,org_key,nowtime);
					}
				}
				getSqlhelper().closeDb();
		
			} catch (Exception e) 
		    {
				e.printStackTrace();
		    } 
		    finally
		    {
			if(cs!=null)cs.close();
			if(getSqlhelper()!=null)getSqlhelper().closeDb();
		    }
		  return bin;
		
  }
  
  /**
   * Overload with no type filter. The two-argument form below also turns off the background
   * refresh.
   */
  public byte[] getBinCache(Context mthis,String key,boolean isneedfeedback) 
  {
	  return getBinCache(mthis,key,isneedfeedback,null);
  }
  public byte[] getBinCache(Context mthis,String key) 
  {
	  return getBinCache(mthis,key,false);
  }

  //清理缓存
  public void clearBinCache() 
  {
	  try 
	  {
		// Removes only general, home-page and category rows. Pocket, merchant, two-code and
		// userinfo rows are kept.
		String sql = "delete from " + DDService.TNameCache_bin+ " where type='"+DDGETBIN+"' or type='"+CPL+"'or type='"+DDHOMEGETBIN+"'";
		getSqlhelper().execute(sql);
		getSqlhelper().closeDb();
	  } catch (Exception e) 
	  {
		e.getMessage();
		e.printStackTrace();
	  }
  }
  
  //删除某URL对应的缓存
  public void delBinCache(String url) 
  {
	  try 
	  {
		// The URL is normalized the same way saveBinCache normalizes it, so this removes the row
		// written for that URL.
		String sql = "delete from " + DDService.TNameCache_bin+ " where  key ="+DatabaseUtils.sqlEscapeString(filterKey(url));
		getSqlhelper().execute(sql);
		getSqlhelper().closeDb();
	  } catch (Exception e) 
	  {
		e.getMessage();
		e.printStackTrace();
	  }
  }
  
  //删除多个URL对应的缓存
  public static void delBinCache(ArrayList<String> keys) 
  {
	  // Builds an IN list such as 'a','b' by prefixing each escaped, normalized key with a comma
	  // and then dropping the first character. An empty list leaves key_del empty.
	  String key_del ="";
	  for (String key : keys) 
	  {
		key = filterKey(key);
		key_del +=","+DatabaseUtils.sqlEscapeString(key);
	}
	  if(key_del.length()>0)
	  {
		key_del = key_del.substring(1);
	  }
	  try 
	  {
		String sql = "delete from " + DDService.TNameCache_bin+ " where  key in ("+key_del +")";
		getSqlhelper().execute(sql);
		getSqlhelper().closeDb();
	  } catch (Exception e) 
	  {
		e.getMessage();
		e.printStackTrace();
	  }
  }
  
//删除某URL对应的缓存
  public void delPocketCache(String[] cid,Activity mthis) 
  {
	  // cid must hold at least one entry, because substring(1) is taken on the joined list. The
	  // current user's matching coupon rows are marked 'del' instead of removed, so
	  // getDelCloudPocket can still report them; then the cache rows with those keys are deleted.
	  // closeDb is not called here.
	  String key_del ="";
	  for (int i = 0; i < cid.length; i++) 
	  {
		key_del +=","+DatabaseUtils.sqlEscapeString(filterKey(cid[i]));
	   }
	   ContentValues values = new ContentValues();
	   values.put("type", "del");
	  //在优惠券表里把要删除的记录标明为已删除
	  	key_del = key_del.substring(1, key_del.length());
	    String sql ="update "+DDService.USER_COUPON+" set type='del' where cache_id in("+key_del+") and user_id="+DatabaseUtils.sqlEscapeString(String.valueOf(DdUtil.getLastUserId(mthis)));
	   	getSqlhelper().execute(sql);
	  	
	  //在缓存表里删除对应的缓存
	  	sql = "delete from " + DDService.TNameCache_bin+ " where  key in ("+key_del+")";
		getSqlhelper().execute(sql);
  }
  
public void delUserBinCache() 
  {
	  try 
	  {
		String sql = "delete from " + DDService.TNameCache_bin+ " where  type ='userinfo' ";
		getSqlhelper().execute(sql);
		getSqlhelper().closeDb();
	  } catch (Exception e) 
	  {
		e.getMessage();
		e.printStackTrace();
	  }
  }


//提取cid为增加云钱包的id值cid
public String getAddCloudPocket(String userid)
{
	 // Returns the cid values of this user's 'add' rows as a comma list: cids 12 and 34 give
	 // "12,34", and none gives "". Exceptions are swallowed, leaving whatever was joined before
	 // the failure.
	 ArrayList <String> addClouds = new  ArrayList<String>();
	 String sql ="";
	 String bin ="";
	 String add="";
	 
	try 
	{
		sql = "select cid from "+DDService.USER_COUPON+" where user_id='"+userid+"' and type='add'";
		Cursor cs=getSqlhelper().executeQuery(sql);
		while(cs.moveToNext())
		{
		    HashMap<String, String> item= new HashMap<String, String>();
		    bin = cs.getInt(0)+"";
		    add +=","+bin;
		}
		if(cs!=null)cs.close();	
	} catch (Exception e) 
	  {
	  }
	
	  if(!"".equals(add))
	  {
		add = add.substring(1, add.length());
	  }
	  return add;
}

public ArrayList<HashMap> getBinByPocket(Activity mthis,boolean isexp) 
{
   // Without isexp it lists pocket and merchant rows, ordered by type text and then newest first.
   // Because 'ddputindis' sorts before 'ddputinpock', merchant rows come first. With isexp only
   // ddputinpock_exp rows are read. No expiry condition is applied, and on failure the rows read
   // so far are returned.
   ArrayList<HashMap> startList = new ArrayList<HashMap>();
    try 
    {
    	String sql  = "select value,key from "+ DDService.TNameCache_bin+ " where (type='"+DBService.DDPUTINPOCK+"' or type='"+DBService.DDPUTINDIS+"')";
		if(isexp)
		{
			sql  = "select value,key from "+ DDService.TNameCache_bin+ " where (type='"+DBService.DDPUTINPOCK_EXP+"')";
		}
		sql+=" order by type,saved_time desc";
	    Cursor cs = getSqlhelper().executeQuery(sql);
		while (cs.moveToNext()) 
		{
            HashMap item=new HashMap();
            byte[] bin=cs.getBlob(0);
            String key = cs.getString(1);
		    item.put("bin", bin);
		    item.put("key", key);
		    startList.add(item);
		}
		getSqlhelper().closeDb();
		cs.close();
	} catch (Exception e) 
	{
		e.getMessage();
		e.printStackTrace();
		return startList;
	}
    return startList;
}

//提取cid为删除云钱包和有变动的id值cid
public String getDelCloudPocket(String userid)
{
	// Joins cids the same way as getAddCloudPocket, but for the 'del' rows that delPocketCache
	// marks.
	ArrayList <String> delClouds = new  ArrayList<String>();
	 String sql ="";
	 String bin ="";
	 String del="";
	
	try 
	{
	    sql ="select cid from "+DDService.USER_COUPON+" where user_id='"+userid+"' and type='del'";
	    Cursor cs=getSqlhelper().executeQuery(sql);
	    while(cs.moveToNext())
	    {
	    	HashMap<String, String> item= new HashMap<String, String>();
	        bin = cs.getInt(0)+"";
			del +=","+bin;
	    }
	    cs.close();
	} catch (Exception e) 
	 {
	 }
	if(!"".equals(del))
	{
	  del = del.substring(1, del.length());
	}   
	return del;
}

//提取优惠券表内cid的数量
public int getPocketCount(Context mthis)
{
	// Counts the current user's coupon rows in state 'has' or 'add'. Rows marked 'del' are
	// excluded.
	String sql="select count(*) from "+DDService.USER_COUPON+" where user_id='"+DdUtil.getLastUserId(mthis)+"'" +" and (type='has' or type='add')";
	Cursor cs=getSqlhelper().executeQuery(sql);
	int count=0;
	while(cs.moveToNext())
	{
		count=cs.getInt(0);
	}
	cs.close();
	return count ;
}

public int delDeleteAndChange(String userId)
{
 // Commits local coupon changes for the user: 'del' rows are removed and 'add' rows become 'has'.
 // Afterwards getAddCloudPocket and getDelCloudPocket return "" for that user. Returns what
 // execute gives for the update, or 0 if either statement throws.
 ArrayList <String> delClouds = new  ArrayList<String>();
 String sql ="";
 String bin ="";
 int cs =0;

//在优惠券表里删除已删除的记录,并把新增的记录标为已领取
try 
{
	sql ="select cid from "+DDService.USER_COUPON+" where user_id='"+userId+"' and type='del'";
	sql = "delete from "+DDService.USER_COUPON+" where user_id='"+userId+"' and type='del'";
	getSqlhelper().execute(sql);
	sql ="update "+DDService.USER_COUPON+" set type='has' where user_id='"+userId+"' and type='add'";
    cs = getSqlhelper().execute(sql);
	} catch (Exception e) 
 {
 }
return cs;
}

public void delhasnotinCoupon(String scid)
{
	String sql ="";
	 ArrayList <String> delClouds = new  ArrayList<String>();
	 	
	try 
	{
		// Only a closing quote is appended, so scid must already carry the opening quote and inner
		// separators: "'k1','k2" becomes in('k1','k2'). Every coupon row whose cache_id is outside
		// that list is deleted, for all users.
		scid = filterKey(scid)+"'";
		sql ="delete from "+DDService.USER_COUPON+" where cache_id not in("+scid+")";
		getSqlhelper().execute(sql);
	} catch (Exception e) 
     {
     }
	
}

public void delhasnotinCouponAll(Activity mthis)
{
	String sql ="";
	 	
	try 
	{
		
		// Removes every coupon row of the current user, whatever its state.
		sql ="delete from "+DDService.USER_COUPON+" where user_id='"+DdUtil.getLastUserId(mthis)+"'";
		getSqlhelper().execute(sql);
	} catch (Exception e) 
     {
     }
	
}



/**
 * The cache row for the normalized url is retyped ddputinpock, gets a fresh saved_time and takes
 * time as its duration. The coupon table gets an 'add' row for this user when none has that
 * cache_id. Otherwise the existing row becomes 'has' when ishas is true and 'add' when it is
 * false. Returns the execute result of that insert or update, or 0 on failure. The location
 * prefetch runs even after a failure.
 */
public int updateDetailtoPocket(Activity mthis,String url,Long time,String userid,String cid,Boolean ishas)
  {
	int rs =0;
	try 
	{
	    url=filterKey(url);
		ContentValues values = new ContentValues();
		values.put("type", "ddputinpock");
		values.put("saved_time", new Date().getTime());
		values.put("validity_duration", time);
		getSqlhelper().update(DDService.TNameCache_bin, values, "key=?",new String[] { url });
		
		
	//在优惠券表里增加cid
		String sql = "select cache_id from "+DDService.USER_COUPON+" where cache_id="+DatabaseUtils.sqlEscapeString(url)+" and user_id="+DatabaseUtils.sqlEscapeString(String.valueOf(userid));
		Cursor cst =getSqlhelper().executeQuery(sql);
		int cs=0;
		while(cst.moveToNext())
		{
		 cs=1;
		}
		cst.close();
		if(cs==0)
		{
		sql ="insert into "+DDService.USER_COUPON+"(type,user_id,cid,cache_id)values ('add',"+DatabaseUtils.sqlEscapeString(String.valueOf(userid))+","+DatabaseUtils.sqlEscapeString(String.valueOf(cid))+","+DatabaseUtils.sqlEscapeString(url)+")";
		
		}else
		{
		String type ="add";
		if(ishas)
		{
			type ="has";
		}
		sql ="update "+DDService.USER_COUPON+" set type='"+type+"' where cache_id ="+DatabaseUtils.sqlEscapeString(url)+" and user_id="+DatabaseUtils.sqlEscapeString(String.valueOf(userid));
		}
		rs =getSqlhelper().execute(sql);
	} catch (Exception e) 
	{
		e.getMessage();
		e.printStackTrace();
	}
	getSqlhelper().closeDb();
	
	//缓存这张优惠券对应的商户位置信息
	savepoiaddress(mthis,cid,time);
    return rs;
  }

/**
 * Requests the merchant list for the coupon id in the current city at the current coordinates, in
 * the form base?cid=7&g_mapid=1&privilege_desc=1&x=..&y=.., and passes time along to
 * DdUtil.getBin. All three callbacks are empty, so the result and any error are not handled here.
 */
void savepoiaddress(Activity mthis,String id,Long time){
	String cityno=DdUtil.getLocationCityId(mthis);
	 String[] xy=DdUtil.getXy(mthis);
	 String url=DdUtil.getUrl(mthis, R.string.get_point_poilist);
	 url = url + "?cid="+id;
	 url = url + "&g_mapid="+ cityno;
	 url = url+"&privilege_desc=1";
	 url = url + "&x="+xy[0]+"&y="+xy[1];
	DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING,time.longValue(),new OnGetBinListener() {
		
		@Override
		public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
			
		}
		
		@Override
		public void onGetBinError(String msg) {
			
		}
		
		@Override
		public void onGet(int percent) {
			 
		}
	});
}


public static  void updateDetailtoDis(String url)
{
	try 
	{
		// Turns the cache row for the normalized url into a merchant entry. Its type becomes
		// ddputindis and its key gains the suffix "pocket" (".../detail.do?disid=5" becomes
		// ".../detail.do?disid=5pocket"), so the plain URL no longer matches it. The duration
		// forever*1000 = 1e12 ms, about 31.7 years, keeps delOverdue from removing it.
		url=filterKey(url);
		ContentValues values = new ContentValues();
		values.put("type", "ddputindis");
		values.put("saved_time", new Date().getTime());
		values.put("key",url+"pocket");
		values.put("validity_duration",forever*1000);
		getSqlhelper().update(DDService.TNameCache_bin, values, "key=?", new String[] { url });
		} catch (Exception e) 
	    {
		 e.getMessage();
		 e.printStackTrace();
	    }
    getSqlhelper().closeDb();
}

public static  void delDetailtoDis(String url)
{
	try 
	{
		// Deletes only the row whose type is DDTWOCODE and whose key is the normalized url. Rows
		// of other types under the same key stay.
		url=filterKey(url);
		getSqlhelper().deleteTableDate(DDService.TNameCache_bin, "type = ? and key = ?", new String[] { DDTWOCODE, url });
		getSqlhelper().closeDb();
    }catch (Exception e)
    {
	e.getMessage();
	e.printStackTrace();
     }
   
}

public static void delOverdue()
{
	String sql ="";
	try 
	{
		// Purges binary cache rows of every type whose saved_time + validity_duration is already
		// before now, in milliseconds. json_caches rows are not touched.
		sql ="delete from "+DDService.TNameCache_bin+" where (saved_time + validity_duration) < "+new Date().getTime();
		getSqlhelper().execute(sql);
		getSqlhelper().closeDb();
    }catch (Exception e)
     {
	 e.getMessage();
	 e.printStackTrace();
     }
	
}

public boolean  isAddPocketedCloud(String url,Activity mthis,String scid)
{
   int cid=0;
   int cs=0;
   String sql="";
   boolean isadd=false;
	try 
	{
		// Matches the text "detail.do?disid=<scid>" anywhere in a key, so the url argument plays
		// no part in either query. First a ddputinpock cache row must exist; the _id from the last
		// row read is only tested for being non-zero. Then the current user needs a coupon row
		// whose cache_id contains that text and whose state is not 'del'. Only then is true
		// returned.
		String scidurl= "detail.do"+"?"+"disid="+scid;
		url=filterKey(url);
		 sql = "select _id from "+DDService.TNameCache_bin+" where type='ddputinpock'" +" and key like "+DatabaseUtils.sqlEscapeString("%"+scidurl+"%");
		Cursor cst =getSqlhelper().executeQuery(sql);
		while(cst.moveToNext())
		{
		HashMap<String, String> item= new HashMap<String, String>();
		cid  = cst.getInt(0);
		}
		cst.close();
		if(cid!=0)
		{
		 sql ="select cid from "+DDService.USER_COUPON+" where cache_id like "+DatabaseUtils.sqlEscapeString("%"+scidurl+"%")+" and type!='del'"+" and user_id="+DatabaseUtils.sqlEscapeString(String.valueOf(DdUtil.getLastUserId(mthis)));
		 cst =getSqlhelper().executeQuery(sql);
			while(cst.moveToNext())
			{
			 cs=1;
			}
		 }
		cst.close();
	} catch (Exception e) 
     {
	   e.getMessage();
	  e.printStackTrace();
     }
	
	if(cs!=0)
	{
		isadd = true;
	}
	return isadd;
}


public boolean  isAddPocketed(String url,Activity mthis,String scid)
{
   int cid=0;
   boolean isadd=false;
   String sql="";
   // A user id of "-1" skips every query and returns false.
   if(!DdUtil.getUserId(mthis).equals("-1"))
   {
	   
   
	try 
	{
		// True when any ddputinpock cache row's key contains "detail.do?disid=<scid>". Unlike
		// isAddPocketedCloud, the coupon table is not consulted.
		String scidurl= "detail.do"+"?"+"disid="+scid;
		url=filterKey(url);
		 sql = "select _id from "+DDService.TNameCache_bin+" where type='ddputinpock'" +" and key like "+DatabaseUtils.sqlEscapeString("%"+scidurl+"%");
		Cursor cst =getSqlhelper().executeQuery(sql);
		while(cst.moveToNext())
		{
		HashMap<String, String> item= new HashMap<String, String>();
		cid  = cst.getInt(0);
		}
		cst.close();
	} catch (Exception e) 
     {
      e.getMessage();
      e.printStackTrace();
     }
   }
	if(cid>0)
	{
	isadd = true;
	}
	return isadd;
}


public void saveJsonCache(String type,String key,String json,double cache_period)
  {
	try 
	{
		key=filterKey(key);
		DdUtil.log("缓存时间:"+cache_period);
		// JSON of three characters or fewer, and any body containing "errorMessage", is not
		// cached. Otherwise json_caches is upserted by normalized key, and unlike saveBinCache an
		// update also overwrites type. cache_period is compared with millisecond timestamps on
		// read.
		if (type.length() > 0
				&& key.length() > 0
				&& json.length() > 3
				&& !json.contains("errorMessage")) 
		{
			if (searchRepeat("json_caches","key", key) < 1) 
			{
				ContentValues values = new ContentValues();
				values.put("type", type);
				values.put("key", key);
				values.put("value", json);
				values.put("validity_duration", cache_period);
				values.put("saved_time", new Date().getTime());
				getSqlhelper().insert("json_caches", values);
			} else {
				ContentValues values = new ContentValues();
				values.put("type", type);
				values.put("value", json);
				values.put("saved_time", new Date().getTime());
				values.put("validity_duration", cache_period);
				getSqlhelper().update("json_caches", values,"key=?", new String[] { key });
			}
		}
		getSqlhelper().closeDb();
	}
	catch (Exception e) {
		e.getMessage();
		e.printStackTrace();
	}
  }
  
  
  //清理缓存
  public void clearJsonCache() 
  {
	  try 
	  {
		// Rows are kept but their duration becomes 0, so saved_time + 0 > now fails and
		// getJsonCache stops returning them.
		String sql = "update json_caches set validity_duration=0";
		getSqlhelper().execute(sql);
		getSqlhelper().closeDb();
	  } catch (Exception e) 
	  {
		e.getMessage();
		e.printStackTrace();
	  }
  }
  
    //清理缓存
  public void clearJsonCache(String url) 
  {
	  try 
	  {
		// The url is used as given, without filterKey, so it matches only a stored key that equals
		// it exactly.
		String sql = "delete from json_caches where  key ="+DatabaseUtils.sqlEscapeString(url);
		getSqlhelper().execute(sql);
		getSqlhelper().closeDb();
	  } catch (Exception e) 
	  {
		e.getMessage();
		e.printStackTrace();
	  }
  }
  
  
  
  /**
   * Delegates, passing key again as postUrl.
   */
  public  String getJsonCache(BaseActivity mthis,String type ,String key)
  {
	  return getJsonCache(mthis, type, key, key);
  }
  /**
   * 从缓存读取未过期的json数据
   * @param mthis
   * @param type
   * @param key 缓存的key
   * @param postUrl
   * @return
   */
  public  String getJsonCache(BaseActivity mthis,String type ,String key,String postUrl)
  {
	// Returns the value of the first unexpired row matching both type and normalized key, or null.
	// String.valueOf turns a null type into the text "null", which must then match literally. The
	// value is always logged; debug builds also log the duration and the remaining milliseconds.
	String json = null;
	Cursor cs= null;
	key=filterKey(key);
	try 
	{
		long nowtime = new Date().getTime();
		String sql="";
		if(AndroidUtil.isDebug())
		{
				sql = "select value,validity_duration,(saved_time + validity_duration-"+nowtime+") from json_caches where type="+DatabaseUtils.sqlEscapeString(String.valueOf(type))+" and key="+DatabaseUtils.sqlEscapeString(String.valueOf(key))+ " and (saved_time + validity_duration) > "+nowtime; 
		}
		else
		{
			sql = "select value from json_caches where type="+DatabaseUtils.sqlEscapeString(String.valueOf(type))+" and key="+DatabaseUtils.sqlEscapeString(String.valueOf(key))+" and (saved_time + validity_duration) > "+nowtime;
		}
		cs = getSqlhelper().executeQuery(sql);
		if (cs.moveToNext()) 
		{
			json = cs.getString(0);
			   DdUtil.log(json);
			if(AndroidUtil.isDebug())
			{
			 DdUtil.log("数据库中取出的缓存时间:"+cs.getString(1));
			 DdUtil.log("数据库中取出的剩余缓存时间:"+cs.getString(2));
			}
		}
		cs.close();
		getSqlhelper().closeDb();
	
	} catch (Exception e) 
	{
			e.printStackTrace();
	} finally
	{
	if(cs!=null)cs.close();
	if(getSqlhelper()!=null)getSqlhelper().closeDb();
	}
  return json;
  }
	 
	private void sendUrltoService(final Context mthis,final String key,final long time) 
	{
		// Calls NetUtil.getData on a new plain thread so the caller is not blocked. Failures are
		// only printed, and nothing is returned to the caller.
		new Thread() 
		{
			@Override
			public void run() 
			{
			   try 
			   {
				NetUtil.getData(mthis, key, DdUtil.LoadingType.NOLOADING, null, false, 1,false);
			   	} 
			   	catch (Exception e) 
			   	{
				 e.printStackTrace();
			   	}
			}
		}.start();
	}


// -------------------------- 购物车相关数据库操作 start ----------------------------
	
	/**
	 * 更新某列加入购物车商品的会员价
	 * @param disid 	商户id
	 * @param course_id	菜品id
	 * @param member_price	会员价
	 * @param is_exchange	是否再兑换专区(1 ：兑换专区)
	 * @return void
	 */
	public void updateShoppingCartMemberPrice(String disid, String course_id, String member_price, String is_exchange) {
		// Selects rows whose is_exchange differs from the argument: passing "1" updates the
		// merchant's matching dish rows outside the exchange zone. closeDb runs in the try and
		// again in finally.
		try {
			ContentValues cv = new ContentValues();
			cv.put("member_price", member_price);
			getSqlhelper().updateTableDate(DDService.SHOPPING_CART_TB, cv, "disid = ? and course_id = ? and is_exchange != ?", new String[] { disid, course_id, is_exchange });
			if (getSqlhelper() != null) {
				getSqlhelper().closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getSqlhelper() != null) {
				getSqlhelper().closeDb();
			}
		}
	}
	
	/**
	 * 更新某列加入购物车商品的原价 现价 会员价
	 * @param disid 	商户id
	 * @param course_id	菜品id
	 * @param quondam_price 原价
	 * @param preferential_price 优惠价
	 * @param member_price	会员价
	 * @param is_exchange	是否再兑换专区(1 ：兑换专区)
	 * @return void
	 */
	public void updateShoppingCartAllPrice(String disid, String course_id, String quondam_price, String preferential_price, String member_price, String is_exchange) {
		// Uses the same row selection as updateShoppingCartMemberPrice, but replaces original,
		// preferential and member price together.
		try {
			ContentValues cv = new ContentValues();
			cv.put("member_price", member_price);
			cv.put("quondam_price", quondam_price);
			cv.put("preferential_price", preferential_price);
			getSqlhelper().updateTableDate(DDService.SHOPPING_CART_TB, cv, "disid = ? and course_id = ? and is_exchange != ?", new String[] { disid, course_id, is_exchange });
			if (getSqlhelper() != null) {
				getSqlhelper().closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getSqlhelper() != null) {
				getSqlhelper().closeDb();
			}
		}
	}
	
	/**
	 * 更新/插入 某商户下的某个商品数据
	 * @param disid 商户id
	 * @param name 菜名
	 * @param number 加入数量
	 * @param url 请求该菜数据url
	 * @param course_id 菜品id
	 * @param course_type_id 品类id
	 * @param quondam_price 原价
	 * @param preferential_price 优惠价
	 * @param member_price 会员价 （0：没有价格）
	 * @param flag 数量为1时 0：更新  其他：插入
	 * @param bSave 数量不大于0时 true：更新  false：删除
	 * @param isSpecialPrice	是否（特价）：0：否  1：是
	 * @param islimit			是否限购：0：否  1：是
	 * @param limitcount		限购数量
	 * @param sold_count		在售数量
	 * @param is_exchange	是否再兑换专区(1 ：兑换专区)
	 * @param bInsert 数量大于1时 true：插入  false：更新
	 * @return void
	 */
	public void updateShoppingCartData(String disid, String name, int number, String url, String course_id, String course_type_id, String quondam_price, String preferential_price, String member_price, int flag, boolean bSave, String isSpecialPrice, String islimit, String limitcount, String sold_count, String is_exchange, boolean bInsert) 
	{
		Cursor cs = null;
		try
		{
			// Chooses insert, update or delete from number and the flags. A number of 1 inserts
			// unless flag is 0, which updates instead. Above 1, bInsert inserts and otherwise
			// updates. At 0 or below, bSave updates the row with that count, otherwise the row is
			// deleted. Updates and deletes match disid, course_id and is_exchange, so a dish's
			// ordinary and exchange rows are handled apart.
			if (number > 0)
			{
				 // 获取当前系统时间（秒） 用作保存时间
				double nowtime = new Date().getTime() / 1000;
				if(number == 1)
				{
					ContentValues cv = new ContentValues();
			    	cv.put("disid", disid);
			    	cv.put("name", name);
			    	cv.put("number", number);
			    	cv.put("url", url);
			    	cv.put("savetime", nowtime);
			    	cv.put("course_id", course_id);
			    	cv.put("course_type_id", course_type_id);
			    	cv.put("quondam_price", quondam_price);
			    	cv.put("preferential_price", preferential_price);
			    	cv.put("member_price", member_price);
			    	cv.put("isSpecialPrice", isSpecialPrice);
			    	cv.put("islimit", islimit);
			    	cv.put("limitcount", limitcount);
			    	cv.put("sold_count", sold_count);
			    	cv.put("is_exchange", is_exchange);
			    	if (flag == 0)
			    	{
			    		getSqlhelper().updateTableDate(DDService.SHOPPING_CART_TB, cv, "disid = ? and course_id = ? and is_exchange = ?", new String[] { disid, course_id, is_exchange });
			    	} else
			    	{
			    		getSqlhelper().insert(DDService.SHOPPING_CART_TB, cv);
			    	}
				} else
				{
					ContentValues cv = new ContentValues();
			    	cv.put("disid", disid);
			    	cv.put("name", name);
			    	cv.put("number", number);
			    	cv.put("savetime", nowtime);
			    	cv.put("url", url);
			    	cv.put("course_id", course_id);
			    	cv.put("course_type_id", course_type_id);
			    	cv.put("quondam_price", quondam_price);
			    	cv.put("preferential_price", preferential_price);
			    	cv.put("member_price", member_price);
			    	cv.put("isSpecialPrice", isSpecialPrice);
			    	cv.put("islimit", islimit);
					cv.put("limitcount", limitcount);
			    	cv.put("sold_count", sold_count);
			    	cv.put("is_exchange", is_exchange);
			    	if (bInsert) {
			    		getSqlhelper().insert(DDService.SHOPPING_CART_TB, cv);
			    	} else {
			    		getSqlhelper().updateTableDate(DDService.SHOPPING_CART_TB, cv, "disid = ? and course_id = ? and is_exchange = ?", new String[] { disid, course_id, is_exchange });
			    	}
				}
			} else
			{
				 // 获取当前系统时间（秒） 用作保存时间
				double nowtime = new Date().getTime() / 1000;
				
				if (bSave) 
				{
					ContentValues cv = new ContentValues();
			    	cv.put("disid", disid);
			    	cv.put("name", name);
			    	cv.put("number", number);
			    	cv.put("savetime", nowtime);
			    	cv.put("url", url);
			    	cv.put("course_id", course_id);
			    	cv.put("course_type_id", course_type_id);
			    	cv.put("quondam_price", quondam_price);
			    	cv.put("preferential_price", preferential_price);
			    	cv.put("member_price", member_price);
			    	cv.put("isSpecialPrice", isSpecialPrice);
			    	cv.put("islimit", islimit);
			    	cv.put("limitcount", limitcount);
			    	cv.put("sold_count", sold_count);
			    	cv.put("is_exchange", is_exchange);
			    	getSqlhelper().updateTableDate(DDService.SHOPPING_CART_TB, cv, "disid = ? and course_id = ? and is_exchange = ?", new String[] { disid, course_id, is_exchange });
				} else
				{
					getSqlhelper().deleteTableDate(DDService.SHOPPING_CART_TB, "disid = ? and course_id = ? and is_exchange = ?", new String[] {disid, course_id, is_exchange});
				}
			}
			
			if (cs != null) cs.close();
			if (getSqlhelper() != null)
			{
				getSqlhelper().closeDb();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
	    finally 
	    {
			 if (cs != null) cs.close();
			 if (getSqlhelper() != null)
				{
					getSqlhelper().closeDb();
				}
		   }
	}
	
	/**
	 * 检测购物车存储时间
	 * (如果，存储时间为当前时间的12小时前，则清空此商户的购物车数据)
	 * @param disid 商户id
	 * @return void
	 */
	public void checkShoppingCartSaveTime(String disid) 
	{
		Cursor cs = null;
		try {
			 // 获取当前系统时间（秒） 用作保存时间
			double nowtime = new Date().getTime() / 1000;
			// Reads the merchant's newest savetime in seconds and, when it is over 43200 s (12
			// hours) old, deletes every cart row of that merchant. A cart saved 50000 s ago is
			// cleared; one saved 40000 s ago is kept. The cursor is closed before the delete runs.
			String sql = "select savetime from " + DDService.SHOPPING_CART_TB+ " where disid = '" + disid + "' order by savetime desc";
			cs = getSqlhelper().executeQuery(sql);
			if (null != cs && cs.getCount() > 0) 
			{
				cs.moveToFirst();
				Double last_save_time = cs.getDouble(cs.getColumnIndex("savetime"));
				if (nowtime -last_save_time >  43200)
				{
					if(cs != null)cs.close();
					sql = "delete from " + DDService.SHOPPING_CART_TB + " where disid = '" + disid + "'";
					getSqlhelper().execute(sql);
				}
				
			}
			if (cs != null) cs.close();
			if (getSqlhelper() != null)
			{
				getSqlhelper().closeDb();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			 if (cs != null) cs.close();
			 if (getSqlhelper() != null)
				{
					getSqlhelper().closeDb();
				}
		}
	}
	
	/**
	 * 清除购物车里面含有数量为0的商品
	 * @param 
	 * @return void
	 */
	public void clearZeroNumberDishFromCart() 
	{
		try {
			// Removes rows whose number is below 1 across every merchant, such as those
			// updateShoppingCartData keeps with a zero count when bSave is true.
			String sql = "delete from " + DDService.SHOPPING_CART_TB + " where number < '1'"; 
			getSqlhelper().execute(sql);
			if (getSqlhelper() != null) {
				getSqlhelper().closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			 if (getSqlhelper() != null) {
					getSqlhelper().closeDb();
				}
		}
	}
	
	/**
	 * 删除某商户下所有兑换专区的商品
	 * @param disid 商户id
	 * @return void
	 */
	public void clearAllSpecialPriceDish(String disid) 
	{
		try {
			// Removes the merchant's exchange-zone rows (is_exchange '1') and leaves its other
			// dishes.
			String sql = "delete from " + DDService.SHOPPING_CART_TB + " where disid = '" + disid + "' and is_exchange = '1'"; 
			getSqlhelper().execute(sql);
			if (getSqlhelper() != null) {
				getSqlhelper().closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			 if (getSqlhelper() != null) {
					getSqlhelper().closeDb();
				}
		}
	}
		
	/**
	 * 删除某商户下所有商品
	 * @param disid 商户id
	 * @return void
	 */
	public void clearShoppingCart(String disid) 
	{
		try {
			// Removes every cart row of the merchant.
			String sql = "delete from " + DDService.SHOPPING_CART_TB + " where disid = '" + disid + "'"; 
			getSqlhelper().execute(sql);
			if (getSqlhelper() != null) {
				getSqlhelper().closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			 if (getSqlhelper() != null) {
					getSqlhelper().closeDb();
				}
		}
	}
	
	/**
	 * 根据商户id获得购物车缓存的商品列表数据
	 * @param disid 商户id
	 * @return ArrayList<HashMap> 商品信息
	 */
	public ArrayList<HashMap> getShoppingCartData(String disid) 
	{
	// The age check runs first, so a cart older than 12 hours is deleted and this call returns an
	// empty list. Rows are ordered by course_type_id, then by is_exchange. Each map copies the
	// columns under the same names, with number as an int and savetime as a double.
	checkShoppingCartSaveTime(disid);
	Cursor cs = null;
	ArrayList<HashMap> result = new ArrayList<HashMap>();
	try 
	{
		long nowtime = new Date().getTime();
		String sql = "select * from " + DDService.SHOPPING_CART_TB
		+ " where disid = '" + disid + "' order by course_type_id asc, is_exchange asc";
			cs = getSqlhelper().executeQuery(sql);
        
			while (cs.moveToNext()) 
			{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("number", cs.getInt(cs.getColumnIndex("number")));
			hm.put("name", cs.getString(cs.getColumnIndex("name")));
			hm.put("savetime", cs.getDouble(cs.getColumnIndex("savetime")));
			hm.put("url", cs.getString(cs.getColumnIndex("url")));
			hm.put("course_id", cs.getString(cs.getColumnIndex("course_id")));
			hm.put("course_type_id", cs.getString(cs.getColumnIndex("course_type_id")));
			hm.put("quondam_price", cs.getString(cs.getColumnIndex("quondam_price")));
			hm.put("preferential_price", cs.getString(cs.getColumnIndex("preferential_price")));
			hm.put("member_price", cs.getString(cs.getColumnIndex("member_price")));           
			hm.put("isSpecialPrice", cs.getString(cs.getColumnIndex("isSpecialPrice")));
			hm.put("islimit", cs.getString(cs.getColumnIndex("islimit")));
	        hm.put("limitcount", cs.getString(cs.getColumnIndex("limitcount")));
	        hm.put("sold_count", cs.getString(cs.getColumnIndex("sold_count")));
	        hm.put("is_exchange", cs.getString(cs.getColumnIndex("is_exchange")));
	        result.add(hm);
		}
			cs.close();
			getSqlhelper().closeDb();
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
	    finally 
	    {
			 if (cs != null) cs.close();
			 if (getSqlhelper() != null)
			 {
				getSqlhelper().closeDb();
			 }
	    }
	    return result;
	}
	// -------------------------- 购物车相关数据库操作 end ----------------------------
	
	//清理缓存
 public void delJsonCache() 
  {
		// Deletes all JSON cache rows, whereas clearJsonCache only expires them.
		delTable("json_caches");
  }

/**
 * 设置查询历史
 * @param type
 * @param str
 */
public void setSearchHistory(String type,String str)
{
		
	    String s=" ";
		// An existing entry with the same type and text is deleted first, so repeating a search
		// moves it to the newest _id instead of duplicating it. The text column receives SQLite's
		// datetime('now'), which is UTC. removeExtraHistory then trims the table. An empty type or
		// str does nothing.
		if(type.length()>0&&str.length()>0)
		{
		    String typeSql=DatabaseUtils.sqlEscapeString(type);
		    String strSql=DatabaseUtils.sqlEscapeString(str);
		    getSqlhelper().execute("delete from search_list where type="+typeSql+" and address="+strSql);
			s="insert into search_list"
			      +" (type,address,text)"
			      +" values ("+typeSql;
			s += ","+strSql;
			s +=",datetime('now')";
			s +=")";
			insertDB(s);
			removeExtraHistory();
		}
}

/**
 * 看商户
 * @param cid
 * @param title
 * @param content
 * @param image
 * @param avg_money
 * @param adress
 * @param address_num
 * @param ccname_or_cdname
 * @param coupon_flag
 * @param isFlow
 */
public void saveWatch( String cid,  String title,
		 String content, String image, String avg_money,
		 String adress,  String address_num, String ccname_or_cdname,
		 String coupon_flag, String isFlow) 
{
	
    String s=" ";
	// A row is saved only for a non-empty cid. Each field goes through StrUtil.getStr and
	// sqlEscapeString. insertDBDetail first removes an earlier row with the same cid, so the
	// merchant returns as the newest entry.
	if(cid.length()>0&&cid.length()>0)
	{
		 s="insert into user_watch" +" (cid,title,content,image,avg_money,adress,address_num,ccname_or_cdname,coupon_flag,is_flow)" +
		 		" values ("+DatabaseUtils.sqlEscapeString(StrUtil.getStr(cid))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(title))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(content))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(image))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(avg_money))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(adress))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(address_num))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(ccname_or_cdname))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(coupon_flag))
				+","+DatabaseUtils.sqlEscapeString(StrUtil.getStr(isFlow))
				+")";
		insertDBDetail(DDService.USER_WATCH, "cid", cid, s);
	}
	
}


/**
 * 得到看过的商户
 * @return
 */
public ArrayList<HashMap<String, String>>  selectwatch()
{
	// Returns at most 30 entries, newest _id first. Columns are read into differently named keys
	// (content into image_small, image into title, avg_money into sort_type, and so on), so
	// writers must store fields in that same layout.
	String sql="select * from user_watch order by _id desc limit 30";
	Cursor cs=null;
	ArrayList<HashMap<String, String>> startList=new ArrayList<HashMap<String, String>>();
	cs=getSqlhelper().executeQuery(sql);
	while(cs.moveToNext())
    {
     HashMap<String, String> item= new HashMap<String, String>();
     item.put("id", cs.getString(cs.getColumnIndex("cid")).toString());
     
     String str = cs.getString(cs.getColumnIndex("title")).toString().trim();
     if(str!=null && str.length()>0 )
     {
        // The title column holds pipe-separated fields. Occurrences of "null" are removed, and
        // when at least three parts remain, the first three fill merchant_id, coupon_flag and
        // couponType: "88|1|2" gives 88, 1 and 2. With fewer parts those keys are absent.
        String[] strs = str.replace("null", "").split("\\|");
        if(strs.length>=3)
        {
        	item.put("merchant_id", strs[0]);
        	item.put("coupon_flag", strs[1]);
        	item.put("couponType", strs[2]);
        }
     }
     item.put("image_small", cs.getString(cs.getColumnIndex("content")).toString().trim());
     item.put("title", cs.getString(cs.getColumnIndex("image")).toString().trim());
     item.put("sort_type", cs.getString(cs.getColumnIndex("avg_money")).toString().trim());
     
     item.put("geographic_info", cs.getString(cs.getColumnIndex("adress")).toString().trim());
     
     item.put("tag", cs.getString(cs.getColumnIndex("address_num")).toString().trim());
     
     
     item.put("coupon_sourcetype", cs.getString(cs.getColumnIndex("ccname_or_cdname")).toString().trim());
     
     item.put("discount_desc", cs.getString(cs.getColumnIndex("coupon_flag")).toString().trim());
     item.put("wap_link", cs.getString(cs.getColumnIndex("is_flow")).toString().trim());
     startList.add(item);
	}
	getSqlhelper().closeDb();
	cs.close();
	 return startList;
}

public void delWatch()
{
	String sql="delete from user_watch";
	// Clears every viewed-merchant row.
	getSqlhelper().execute(sql);
}


/**
 * 清除多余的搜索历史
 */
public  void removeExtraHistory()
{
	//得到所有的搜索历史数
  int count=getSqlhelper().selectCount("select * from search_list");
  // The count covers every row, whatever its type. Above seven, the surplus is deleted: 10 rows
  // give remove_count 3, so the first three _ids returned by the select, which has no ORDER BY,
  // are removed. The trailing comma of the id list is cut before the delete.
  if(count>HISTORY_COUNT)
  {
	  //得到比现有历史数据多出来的条目数
	  int remove_count=count-HISTORY_COUNT;
	  //得到需要删除的多余条目的_id
	  String search_sql="select _id from search_list"
			            +" limit "+remove_count;
		Cursor cursor=getSqlhelper().executeQuery(search_sql);
		StringBuilder sb=new StringBuilder();
		while(cursor.moveToNext())
		{
			sb.append(cursor.getInt(cursor.getColumnIndex("_id")))
			  .append(",");
		}
		cursor.close();
		//得到的sb的索引为_id值的整数  最后一个是逗号  用不到  去掉
		String sql="delete from search_list"
				   +" where _id in(" 
				   +sb.substring(0, sb.length()-1).toString()
				   +")";
		getSqlhelper().execute(sql);
  }
}
  
public void removeAllHistory()
{
	// Clears the search history of every type.
	String sql="delete from search_list";
	getSqlhelper().execute(sql);
}
  
public ArrayList<Map<String, String>> getSearchHistory(String type,String key)
  {
		ArrayList<Map<String, String>> startList=new ArrayList<Map<String, String>>();
		try 
		{
			String sql="";
			// The filter depends on which arguments are null. A null type uses only the address
			// LIKE, a null key only the type, and otherwise both apply. When both are null, the
			// last branch runs with the literal text "null" and the pattern "%null%". At most 10
			// rows are returned, newest _id first, and "time" carries the text column that
			// setSearchHistory writes.
			String typeSql=DatabaseUtils.sqlEscapeString(String.valueOf(type));
			String keySql=DatabaseUtils.sqlEscapeString("%"+key+"%");
			if(type==null&&key!=null)
			{
			  sql = "select * from search_list where address like "+keySql+" order by _id desc limit 10";	
			}else if(type!=null&&key==null)
			{
				sql = "select * from search_list where type="+typeSql+" order by _id desc limit 10";
			}else{
				sql = "select * from search_list where type="+typeSql+" and address like "+keySql+" order by _id desc limit 10";
			}
			Cursor cs = getSqlhelper().executeQuery(sql);
			while (cs.moveToNext()) 
			{
			     Map <String, String>m = new HashMap <String, String>();
			     m.put("id",      cs.getString(cs.getColumnIndex("_id")).toString());
			     m.put("str", cs.getString(cs.getColumnIndex("address")).toString().trim());
			     m.put("time", cs.getString(cs.getColumnIndex("text")).toString().trim());
			     startList.add(m);
			}
			getSqlhelper().closeDb();
			cs.close();
		}catch (Exception e) 
		{
			e.printStackTrace();
		} 
		return startList;
  }

  /**
   * Returns the helper shared by every instance and static method. It is null until getinstance or
   * setSqlhelper has run.
   */
  public static  SqlQueryHelper getSqlhelper() 
  {
	return sqlhelper;
  }

  /**
   * Replaces the shared helper for all callers, including every static method.
   */
  public static void setSqlhelper(SqlQueryHelper sqlhelper) 
  {		DBService.sqlhelper = sqlhelper;	
  }
  
  
  
  public static void printAllCache() 
  {
		     // Prints the key, type, saved_time and duration of each ddputinpock row to standard
		     // output for inspection.
		     Cursor cs = getSqlhelper().executeQuery("select key,type,saved_time,validity_duration from "+ DDService.TNameCache_bin+ " where type='ddputinpock'");
		     
		     HashMap<String, Object> hm =new HashMap<String, Object>();
		     try 
		     {
			 while (cs.moveToNext()) 
			 {
				 System.out.println("------------------------------------------------------------------");
				 HashMap<String, Object> iitems=new HashMap<String, Object>();
				 System.out.println(cs.getString(cs.getColumnIndex("key")));
				 System.out.println(cs.getString(cs.getColumnIndex("type")));
				 System.out.println(cs.getDouble(cs.getColumnIndex("saved_time")));
				 System.out.println(cs.getDouble(cs.getColumnIndex("validity_duration")));
				 System.out.println("------------------------------------------------------------------");
			 }
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			cs.close();
			getSqlhelper().closeDb();
  }
  
  public void saveCallOutDinnerInfo(String tableName, String coupou_Id, String flag){
	  int count = 0;
	  // An existing row for the coupon id has its call_time replaced with today's date; otherwise
	  // a row with flag "1" is inserted. The date is the text before the first space of
	  // toLocaleString, whose format depends on the device locale.
	  String sql = "select count(*) from "+tableName+" where coupou_id ='"+coupou_Id+"'";
	  Cursor cs = getSqlhelper().executeQuery(sql);
	  while(cs.moveToNext())
        {
          count=cs.getInt(0);
        }
	  if (count >0 ) 
	    {
		  updateCallOutDinnerInfo(tableName, coupou_Id, flag);
		  cs.close();
        } else 
        {

		   ContentValues values = new ContentValues();
		   values.put("coupou_id", coupou_Id);
		   values.put("call_time", new Date().toLocaleString().split(" ")[0]);
		   values.put("flag", "1");
		   getSqlhelper().insert(tableName, values);
		   
		   if(cs!=null)cs.close();
		   
	   }
	  }
  
  
  /**
   * True when tableName holds at least one row with this coupou_id.
   */
  public boolean getOudinerOrderId(String tableName, String coupou_id) 
  {
		int count=0;
		String sql = "select count(*) from "+tableName+" where coupou_id ='"+coupou_id+"'";
		Cursor cs = getSqlhelper().executeQuery(sql);
		while(cs.moveToNext()){
			count=cs.getInt(0);
		}
		cs.close();
		if (count >0) {
			return true;
		}
		return false;
	}
  
  
public void updateCallOutDinnerInfo(String tableName, String orderId, String flag){
	 // Updates call_time for the coupon id. When no row matches, nothing changes and nothing is
	 // inserted.
	 String  sql = "update "+tableName+" set call_time = '"+new Date().toLocaleString().split(" ")[0]+"' where coupou_id ='"+orderId+"'";
     getSqlhelper().execute(sql);
}
 
 
  /*
   * 以下方法将订单信息保存至数据库
   * @params orderId 订单ID
   */

	 public void saveOrderInfo (String tableName,String orderId,String flag){
		   // The same upsert as saveCallOutDinnerInfo, keyed by order_id and writing given_time.
		   int count = 0;
		   String sql = "select count(*) from "+tableName+" where order_id ='"+orderId+"'";
		   Cursor cs = getSqlhelper().executeQuery(sql);
		   while(cs.moveToNext())
	        {
	          count=cs.getInt(0);
	        }
		   if (count >0 ) 
		    {
			   updateOrderInfo(tableName, orderId, flag);
			   cs.close();
            } else 
            {

			   ContentValues values = new ContentValues();
			   values.put("order_id", orderId);
			   values.put("given_time", new Date().toLocaleString().split(" ")[0]);
			   values.put("flag", "1");
			   getSqlhelper().insert(tableName, values);
			   if(cs!=null)cs.close();
		   }
		  }
		 
		 public void updateOrderInfo(String tableName, String orderId, String flag){
			 // Sets given_time to today's locale date text for rows with this order_id.
			 String  sql = "update "+tableName+" set given_time = '"+new Date().toLocaleString().split(" ")[0]+"' where order_id ='"+orderId+"'";
		     getSqlhelper().execute(sql);
		}
			  
	 /**
	  * True when tableName holds any row for orderId.
	  */
	 public boolean getOrderId(String tableName, String orderId) {
			int count=0;
			String sql = "select count(*) from "+tableName+" where order_id ='"+orderId+"'";
			Cursor cs = getSqlhelper().executeQuery(sql);
			while(cs.moveToNext()){
				count=cs.getInt(0);
			}
			cs.close();
			if (count >0) {
				return true;
			}
			return false;
		}
    /**
     * Holds the context from the most recent getinstance call.
     */
    static Context mc;
    public static ArrayList<PointMenuActivity.DishKind> dish_kind_list;
}
