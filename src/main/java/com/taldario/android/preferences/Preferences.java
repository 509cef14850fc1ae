/*
 * Holds app-wide constants, such as preference keys, an app id and search names. It also holds
 * plain static fields that screens read and write directly, such as the unread message count and
 * the city number to name map. Nothing here is stored to disk.
 */
package com.taldario.android.preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量及运行时共享的值
 */
public class Preferences {
	/** 设备标识,为null时由AndroidUtil.getPrimaryKey取得 */
	public static String PRIMARYKEY = null;
	/** 微信开放平台的应用id */
	public static final String DDPRIVILEGE_APP_ID = "wxddprivilege";
	/**
	 * Static and not final, so it can be switched at run time; it starts false.
	 */
	public static boolean DEBUG = false;
	/** 未读消息数 */
	public static int MESSAGE_NUM = 0;
	/** 消息数需要刷新 */
	public static boolean MESSAGE_NUM_UPDATE = false;
	/** 搜索类型 */
	public static final String SEARCH_INDEX = "SEARCH_INDEX";
	public static final String SEARCH_DISCOUNT = "search_discount";
	public static final String SEARCH_NEAR = "search_near";
	/** 当前优惠是否为美食("1") */
	public static String is_food = "";
	/** 数据源(服务器地址的字符串id)的配置键 */
	public static final String dataSoureUrl = "dataSoureUrl";
	public static final String SINA_USERID = "sina_userid";
	public static final String LAST_USERNAME = "last_username";
	/** 二维码使用说明 */
	public static Map memoMap = new HashMap();
	/** 城市编号 -> 城市名 */
	public static HashMap<Integer, String> cityMap = new HashMap<Integer, String>();
	/** 评论图片切换的页数 */
	public static int IMAGE_SWITCH_SIZE = 3;
}
