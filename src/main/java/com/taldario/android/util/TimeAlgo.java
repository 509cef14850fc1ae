/*
 * Measures the gap between two dates, either as a count of remaining whole days or as a Chinese
 * relative-age label in minutes, hours, days or months. The one-argument methods use the current
 * moment and delegate to the two-argument ones. getCompareTime uses the shared static hour, minute
 * and formatter instances.
 */
package com.taldario.android.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * Description: TimeAlgo是事件时间算法的实用类
 * </p>
 */
public class TimeAlgo {
    private static Calendar cdar;
    static DateFormat day = new SimpleDateFormat("dd");
    static DateFormat hour = new SimpleDateFormat("HH");
    static DateFormat minute = new SimpleDateFormat("mm");
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

    /** 获得当前时间到指定时间的剩余天数 */
    public static int getSurplusDay(Date targetTime) {
        return getSurplusDay(new Date(), targetTime);
    }

    /** 获得指定两个时间之间相差的天数 */
    public static int getSurplusDay(Date nowTime, Date targetTime) {
        try {
            // Integer division truncates, so any gap under 24 hours and every past target give
            // days below 1. A target 49 hours ahead gives 2.
            Long days = (targetTime.getTime() - nowTime.getTime()) / (1000 * 60 * 60 * 24);
            if (days < 1) { //当天
                Long min = (targetTime.getTime() - nowTime.getTime());
                // Within this branch a future target counts as one day, and a target at or before
                // nowTime gives 0.
                if (min > 0)
                    return 1;
                else
                    return 0;
            } else {
                return days.intValue();
            }

        } catch (Exception se) {
            se.printStackTrace();
            return 0;
        }

    }

    /**
     * 获得当前时间到指定时间的时间差值
     */
    public static String getTime(Date beforeTime) {
        return getCompareTime(new Date(), beforeTime);
    }

    /**
     * 将指定时间格式化为现在到指定时间的差距文本信息
     *
     * @param nowTime    比较的时间
     * @param beforeTime 被比较的时间
     */
    public static String getCompareTime(Date nowTime, Date beforeTime) {
        String retStr = "";
        try {
            int nowHour = Integer.parseInt(hour.format(nowTime));
            int nowMinuter = Integer.parseInt(minute.format(nowTime));

            int beforeHour = Integer.parseInt(hour.format(beforeTime));
            int beforeMinuter = Integer.parseInt(minute.format(beforeTime));

            // Positive when beforeTime is earlier. A later beforeTime gives zero or a negative
            // count and takes the same-day branch, where Math.abs turns it into the same "ago"
            // text.
            Long days = ((nowTime.getTime() - beforeTime.getTime()) / (1000 * 60 * 60 * 24));

            if (days < 1) { //当天
                Long min = Math.abs((nowTime.getTime() - beforeTime.getTime()) / (1000 * 60));
                if (min < 60) {
                    retStr = min + " 分钟前";
                } else {
                    // Whole hours come from integer division: 150 minutes gives "2 小时前".
                    retStr = min / 60 + " 小时前";
                }
            } else {
                // Months are 30-day blocks, so 95 days gives "3月前" and 365 gives "12月前". Anything
                // older shows the date as yyyy/MM/dd.
                if (days < 30) {
                    retStr = days + "天前";
                } else if (days <= 365) {
                    retStr = days / 30 + "月前";
                } else if (days > 365) {

                    retStr = formatter.format(beforeTime);
                }
            }
        } catch (Exception se) {
            // Any exception leaves the result empty.
            se.printStackTrace();
        }
        return retStr;
    }

    /**
     * Prints getSurplusDay for a fixed parsed timestamp; lenient parsing rolls hour 24 into the
     * next day.
     */
    public static void main(String[] args) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d1 = new Date();
        Date d2 = sdf.parse("2011-6-15 24:00:00");
        System.out.println(getSurplusDay(d2));
    }
}
