/*
 * Static helpers with no shared state: a blank-text check, two ways of turning a past date into
 * whole years, a metre count formatted for display, and a swap of ASCII digits and some
 * punctuation for full-width forms.
 */
package com.taldario.android.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
	// 字串判断。请像这样扩展本判断是否符合自己需求
	// 请使用trim()来处理字串的首尾空格
	public static boolean isNullOrEmpty(String text)
	{
		return text == null || text.trim().length() == 0; 
	}
	
	
	 /**
	  * The "yyyy" pattern reads only the leading year, so the start point is January 1 of that
	  * year. Elapsed days plus one are divided by 365 and rounded half-even by DecimalFormat.
	  * Unparseable text logs the stack trace and yields an empty string.
	  */
	 public static String getDateTOAge(String ageDate) {
	        String year = "";
	        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy");
	        Date nowDdate = new Date();
	        try {
	            java.util.Date mydate = myFormatter.parse(ageDate);
	            long day = (nowDdate.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000) + 1;
	            year = new DecimalFormat("#").format(((float) day) / 365);
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	        return year;
	    }
	 
	 /**
	  * Same result without the extra day: 3650 elapsed days give 10.0, formatted as "10". A null
	  * date throws NullPointerException.
	  */
	 public static String getDateTOAge(Date ageDate) {
	        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy");
	        Date nowDdate = new Date();
	            long day = (nowDdate.getTime() - ageDate.getTime()) / (24 * 60 * 60 * 1000);
	           return  new DecimalFormat("#").format(((float) day) / 365);
	    }

	 /**
	  * Values above 1000 become kilometres with one decimal ("1500" gives "1.5公里"); otherwise
	  * metres are appended ("800" gives "800米"). Empty text comes back unchanged, and non-numeric
	  * text throws NumberFormatException.
	  */
	 public static String getDistance(String distance) {
	        if (distance.length() > 0) {
	            if (Integer.parseInt(distance) > 1000) {
	                DecimalFormat df = new DecimalFormat("0.0");
	                double db = Integer.parseInt(distance);
	                distance = df.format(db / 1000) + "公里";
	            } else {
	                distance = distance + "米";
	            }
	        }
	        return distance;
	    }

	    // 半角转全角
	    public static String bqChange(String s) {
	        s = s.replaceAll("0", "０");
	        s = s.replaceAll("1", "１");
	        s = s.replaceAll("2", "２");
	        s = s.replaceAll("3", "３");
	        s = s.replaceAll("4", "４");
	        s = s.replaceAll("5", "５");
	        s = s.replaceAll("6", "６");
	        s = s.replaceAll("7", "７");
	        s = s.replaceAll("8", "８");
	        s = s.replaceAll("9", "９");
	        s = s.replaceAll(":", "：");
	        s = s.replaceAll(",", "，");
	        s = s.replaceAll(";", "；");
	        // Spaces are removed rather than widened.
	        s = s.replaceAll(" ", "");
	        return s;
	    }
}
