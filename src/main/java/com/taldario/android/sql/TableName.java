package com.taldario.android.sql;

/**
 * 表名
 */
public class TableName {
    /**
     * 系統版本
     */
    public static String SYS_VERSION = "sys_version";
    /**
     * 版本本地升级处理
     */
    public static String VERSION_UPDATE="version_update";
    /**
     * 城市的ID和名称
     */
    public static String CITY_DATA="city_data";
}
