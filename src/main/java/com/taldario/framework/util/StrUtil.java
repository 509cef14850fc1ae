/*
 * Static, stateless helpers that turn raw strings, numbers and dates into display text: ages,
 * distances, usage counts, price labels, relative times and masked phone numbers. They also
 * include tolerant number parsing and text span styling. Several of them return an empty string, 0
 * or -1 on bad input, while getDistance and getUseNbr let a NumberFormatException through.
 */
package com.taldario.framework.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Description: 字符串共用函数
 */
public class StrUtil {

	/**
	 * A string of only whitespace counts as empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String getStr(String str) {
		// Also maps the literal text "null" to an empty string; any other value is returned
		// untrimmed.
		if (str == null || str.trim().length() == 0 || "null".equals(str)) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * 通过yyyy-MM-dd出生日期获取年龄
	 * @param ageDate
	 * @return
	 */
	public static String getDateTOAge(String ageDate) {
		String year="";
		// Unparseable input returns "".
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// parse reads only the leading yyyy-MM-dd part, so text after the date, such as a
			// time, is ignored.
			java.util.Date mydate = myFormatter.parse(ageDate);
			year = getDateTOAge(mydate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return year;
	}
	
	public static String getDateTOAge(Date ageDate) {
		String year="";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy");
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(ageDate);
		// Example: a year difference of 10 where today is month index 5, day 10 compares 510 with
		// a birthday value of 515, so the result is 9. MONTH is zero-based, which does not change
		// the comparison.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Whole years: one less until this year's birthday has come.
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH))
			age--;
		year = String.valueOf(age);
		return year;
	}

	public static String getDistance(String distance) {
		if (distance == null || "null".equals(distance)){
			return "";
		}
		String disStr=distance;
		DecimalFormat temp= new DecimalFormat(".#");

		if(distance.contains(".")){
			// Only the integer part is kept, so "1500.7" becomes "1500"; non-numeric or empty
			// input makes parseInt throw NumberFormatException.
			disStr=distance.substring(0, distance.indexOf("."));
		}
		// Above 999 the value is shown in kilometres with at most one decimal: 1500 gives "1.5km",
		// 2000 gives "2km", and 999 stays "999m".
		if(Integer.parseInt(disStr)>999){
			double db=Integer.parseInt(disStr);
			disStr=temp.format(db/1000)+"km";
		}else{
			disStr=disStr+"m";
		}
		disStr = disStr.replace(".0","");
		return disStr;
	}
	
	public static String getUseNbr(String usenum) {
		if(usenum == null) {
			return "";
		}
		String disStr=usenum;
		DecimalFormat temp= new DecimalFormat(".#");
		if(usenum.contains(".")){
			disStr=usenum.substring(0, usenum.indexOf("."));
		}
		// Truncates the same way as getDistance; above 9999 the count is shown in units of ten
		// thousand with one decimal, so "12345" gives "1.2万人使用".
		if(Integer.parseInt(disStr)>9999){
			double db=Integer.parseInt(disStr);
			disStr=temp.format(db/10000)+"万人使用";
		}else{
			disStr=disStr+"人使用";
		}
		return disStr;
	}
	
	public static String getUseMoney(String avgMoney) {
		String avgMoneystr = "-元";                         //人均
		// null gives "人均: -元", "0" gives "人均: -", and "35" gives "人均: 35元"; a value that already
		// contains 元 or 人均 keeps it.
		if (avgMoney != null) {
			avgMoneystr = avgMoney;
			if ("0".equals(avgMoneystr)) {
				return "人均: -";
			}
			if (!avgMoneystr.contains("元")) {
				avgMoneystr += "元";
			}
		}
		if (!avgMoneystr.contains("人均")) {
			avgMoneystr = "人均: " + avgMoneystr;
		}
		return avgMoneystr;
	}

	
	/**
	 * 将字符串中的半角字符转换为全角字符，并去除空格
	 * @param str
	 * @return
	 */
	public static String bqChange(String str) {
		// replaceAll takes a regular expression, but each pattern here is a single literal
		// character. Letters and other punctuation stay as they are, and only the plain space is
		// removed, not tabs.
		String EngStr = str.replaceAll("0", "０").replaceAll("1", "１")
				.replaceAll("2", "２").replaceAll("3", "３").
					replaceAll("4", "４").replaceAll("5", "５")
						.replaceAll("6", "６").replaceAll("7", "７")
							.replaceAll("8", "８").replaceAll("9", "９")
								.replaceAll(":", "：").replaceAll(",", "，")
									.replaceAll(";", "；").replaceAll(" ", "");
		return EngStr;
	}
	
	public static String replacePhoneByStar(String phone) {
		// Needs at least 9 characters; the four characters before the last four become ****, so an
		// 11-character number keeps its first 3 and last 4.
		if(isNullOrEmpty(phone) || phone.length() < 9) {
			return phone;
		}
		String hard=phone.substring(phone.length()-8, phone.length()-4);		
		String ret= phone.substring(0, phone.length()-8) + "****" + phone.substring(phone.length()-4);
		return ret;
	}

	/**
	 * 获取剩余天数
	 * 
	 * @param cdate
	 * @return
	 */
	public static int getSurplusDay(Date cdate) {
		int surplus = 0;
		try {
			Date d1 = new Date(); 
			
			//减一天
			Long days=-1L;
		 
			// Counts from one day before now, so the result is one more than the whole days left:
			// 2.5 days ahead gives 3, 0.5 days ahead gives 1, and a past date gives 0. A null date
			// is caught and also gives 0.
			days = ((cdate.getTime()-(d1.getTime()-(1*24*60*60*1000L)))/ (1000 * 60 * 60 *24));
			if(days<1){
				Long min=cdate.getTime()-d1.getTime();
				if(min>1)
					surplus=1;
			}else
				surplus=days.intValue();
			} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return surplus;
	}
	
	public static Long getSurplusDayByDouble(Date cdate) {
		Long days=0L;
		 try {
			 Date d1 = new Date(); 
			 // Raw milliseconds until cdate, negative once it has passed; a null date is caught
			 // and gives 0.
			 days =cdate.getTime()-d1.getTime();
		 } 
		 catch (Exception e) {
			e.printStackTrace();
		 }
		 return days;
	}
	
	/**
	 * 获取指定时间与当前时间的差值
	 * 
	 * @param cdate
	 *            日期字符串或毫秒数
	 * @return
	 */
	public static String getCompareTime(Object cdate) {
		try {
			Date d1 = new Date(); // 现时

			Date d2 = null;
			// Strings containing - or / go to the Date(String) constructor after each - becomes /;
			// anything else is read as epoch milliseconds. Any failure returns cdate.toString()
			// unchanged.
			if (cdate.toString().contains("-") || cdate.toString().contains("/"))
				d2 = new Date(cdate.toString().replace("-", "/"));
			else
				d2 = new Date(Long.parseLong(cdate.toString()));
			return getCompareTime(d1, d2);
		} catch (Exception e) {
			return cdate.toString();
		}
	}

	/**
	 * 获取两个时间的差值
	 * 
	 * @param d1
	 *            时间一
	 * @param d2
	 *            时间二
	 * @return
	 */
	public static String getCompareTime(Date d1, Date d2) {
		DateFormat d = new SimpleDateFormat("dd");
		DateFormat h = new SimpleDateFormat("HH");
		DateFormat m = new SimpleDateFormat("mm");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		String retStr = "";
		try {

			int currentH = Integer.parseInt(h.format(d1));
			int currentM = Integer.parseInt(m.format(d1));

			int publishH = Integer.parseInt(h.format(d2));
			int publishM = Integer.parseInt(m.format(d2));

			// days truncates toward zero, and a d2 in the future gives zero or negative days,
			// which lands in the minutes branch through Math.abs: a d2 three days ahead gives 4320
			// minutes, shown as "72 小时前".
			Long days = ((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));
			// Within a day, under 60 minutes shows minutes and otherwise whole hours; under 30
			// days shows days; up to 365 days shows days/30 months (95 days gives 3); beyond that,
			// d2 is shown as yyyy/MM/dd.
			if (days < 1) {
				Long min = Math.abs((d1.getTime() - d2.getTime()) / (1000 * 60));
				if (min < 60)
					retStr = min + " 分钟前";
				else
					retStr = (min / (60)) + " 小时前";

			} else if (days < 30)
				retStr = days + "天前";
			else if (days <= 365)
				retStr = (days / 30) + "月前";
			else if (days > 365)
				retStr = formatter.format(d2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * 统计某个字符在另一个字符串中出现的次数
	 * 
	 * @param sourceText
	 *            源字符串
	 * @param searchText
	 * @return
	 */
	public static int countStr(String sourceText, String searchText) {
		if (sourceText == null || searchText == null || sourceText.length() < 1
				|| searchText.length() < 1) {
			return 0;
		}
		int count = 0;
		// The leading space makes a match at the very start produce an empty first piece, and the
		// -1 limit keeps the empty piece after a match at the end, so the number of pieces minus
		// one equals the number of matches. Example: "abab" with "b" splits " abab" into " a",
		// "a", "" and gives 2. searchText is a regular expression, so . or | need escaping.
		String str = " " + sourceText;
		if (str.endsWith(searchText)) {
			count = str.split(searchText, -1).length - 1;
		} else {
			count = str.split(searchText).length - 1;
		}
		return count;
	}

	public static SpannableStringBuilder changeTextStyle(String text,
			int start, int end, int color) {
		// start and end must lie within text, or setSpan throws; EXCLUSIVE_EXCLUSIVE keeps
		// characters inserted at either edge out of the underline and colour.
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new UnderlineSpan(), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	
	public static SpannableStringBuilder changeTextStyle(String text,
			int start, int end, int color, boolean needUnderline) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		if(needUnderline) {
			style.setSpan(new UnderlineSpan(), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	public static SpannableString setTextStyle(String text, int color,
			int start, int end) {
		SpannableString spannableString = new SpannableString(text);
		// Colour only, with no underline; the span flag has no effect on later edits, because the
		// text of a SpannableString cannot change.
		spannableString.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableString;
	}
	
	public static int parseToInt(String val) {
		// -1 marks failure, so a real "-1" cannot be told apart from bad input. Integer.valueOf
		// does not trim, so " 12" also gives -1, and null raises NumberFormatException and gives
		// -1.
		int ret = -1;
		try {
			ret = Integer.valueOf(val);
		} catch(NumberFormatException ne) {
			ret = -1;
		}
		return ret;
	}
	
	public static float parseToFloat(String val) {
		// Float.valueOf trims surrounding whitespace, so " 3.5" parses to 3.5; a malformed number
		// gives -1.
		float ret = -1;
		try {
			ret = Float.valueOf(val);
		} catch(NumberFormatException ne) {
			ret = -1;
		}
		return ret;
	}
}
