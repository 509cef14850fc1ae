/*
 * Static helpers that filter strings: they strip tags, search-syntax words, SQL words and extra
 * empty paragraphs, cut text to a byte limit, re-read ISO bytes as GBK and test for sensitive
 * words. Each one works on its own.
 */
package com.taldario.android.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentUtil {
	static String regxpForHtml = "<([^>]*)>"; // 过滤所有以<开头以>结尾的标签

	static Pattern pattern = Pattern.compile(regxpForHtml);
	
	static String regxpForJs = "<([^>]*)script([^>]*)>"; // 过滤所有含script的<>标签
	
	static Pattern jsPattern = Pattern.compile(regxpForJs);
	
	SimpleDateFormat dateFormat;
	/**
	 * 过滤掉HTML标记，返回给客户端的静态HTML页面中的内容，没有HTML的一些元字符（标记），解析到客户端中HTML会错乱，不能正常显示。
	 * 
	 * @param src
	 * @return
	 */
	public static String filterHTML(String src) {
		Matcher matcher = pattern.matcher(src);
		// For example, "a<b>c</b>" becomes "ac"; text between tags is kept.
		return matcher.replaceAll("");//忽略所有<>标签的源html
	}
	/**
	 * 过滤掉javascript，返回给客户端的静态HTML页面中的内容，没有HTML的一些元字符（标记），解析到客户端中HTML会错乱，不能正常显示。
	 * 
	 * @param src
	 * @return
	 */
	public static String filterJs(String src) {
		Matcher matcher = jsPattern.matcher(src);
		// Only tags that contain "script" are removed; the script text between them stays.
		return matcher.replaceAll("");//忽略所有含script的<>标签
	}
	/**
	 * 过滤掉搜索语法中的关键字和特殊字符。
	 * 
	 * @param src
	 * @return
	 */
	public static String filterSEIllegal(String src) {
		String strKeyname = src;
		// Matching is case-sensitive and also hits inside words, so "ORANGE" becomes "ANGE" while
		// "or" stays.
		strKeyname = strKeyname.replaceAll("OR", "");
		strKeyname = strKeyname.replaceAll("AND", "");
		strKeyname = strKeyname.replaceAll("TERM", "");
		strKeyname = strKeyname.replaceAll("WILDTERM", "");
		strKeyname = strKeyname.replaceAll("NOT", "");
		strKeyname = strKeyname.replaceAll("NUMBER", "");
		strKeyname = strKeyname.replaceAll("WILDTERM", "");
		strKeyname = strKeyname.replaceAll("PREFIXTERM", "");
		strKeyname = strKeyname.replaceAll("QUOTED", "");
		strKeyname = strKeyname.replaceAll("~", "");
		strKeyname = strKeyname.replaceAll("\\*", "");
		strKeyname = strKeyname.replaceAll("\\[", "");
		strKeyname = strKeyname.replaceAll("\\+", "");
		strKeyname = strKeyname.replaceAll("-", "");
		strKeyname = strKeyname.replaceAll("\\(", "");

		strKeyname = strKeyname.replaceAll("\\{", "");
		strKeyname = strKeyname.replaceAll("\\]", "");
		strKeyname = strKeyname.replaceAll("\\)", "");
		strKeyname = strKeyname.replaceAll("\\}", "");
		strKeyname = strKeyname.replaceAll(":", "");
		strKeyname = strKeyname.replaceAll("\\|", "");
		strKeyname = strKeyname.replaceAll("\\^", "");
		strKeyname = strKeyname.replaceAll("\"", "");
		strKeyname = strKeyname.replaceAll("'", "");

		return strKeyname;

	}

	/***
	 * 截取字符串，使其字节长度不超过limitLength
	 * 
	 * @param src
	 * @param limitLength
	 * @return
	 */
	public static String showMost(String src, int limitLength) {
		int totalLen = 0;
		// Byte lengths use the platform default charset. In UTF-8 with a limit of 5, "ab中文" counts
		// 1+1+3=5 and then stops before 文, giving "ab中".
		if (src.getBytes().length > limitLength) {
			for (int i = 0; i < src.length(); i++) {
				int chrLen = src.substring(i, i + 1).getBytes().length;
				if (totalLen + chrLen > limitLength) {
					src = src.substring(0, i);
					break;
				} else {
					totalLen += chrLen;
				}
			}
		}
		return src;
	}

	public static String iso2gbk(String s) {
		String gbk = null;
		try {
			byte[] bytes = s.getBytes("iso-8859-1");
			// This reads the bytes of an ISO-8859-1 string again as GBK; if either charset is
			// unsupported, the result is "".
			gbk = new String(bytes, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			gbk = "";
		}
		return gbk;
	}

	/**
	 * 去除editor中html代码中的空字符
	 * 
	 * @param str
	 * @return
	 */
	public static String formatEditorContent(String str) {
		return str.replaceAll("<p>&nbsp;</p>", "");
	}

	/**
	 * 去除sql注入中的字符串
	 * 
	 * @param source
	 * @return
	 */
	public static String preventINJ(String source) {
		String ret = source;
		String[] arr = { "exec", "insert", "select", "delete", "update",
				"count", "master", "declare", "drop", "create" };
		for (int i = 0; i < arr.length; i++) {
			// Matches ignore case and also hit inside words, e.g. "Updated" becomes
			// "&nbsp;d".
			ret = ret.replaceAll("(?i)" + arr[i], "&nbsp;");
		}
		return ret;
	}

	/**
	 * 敏感字过滤
	 * 
	 * @param source
	 * @param rules
	 *            String[][source,reason] 格式：关键字%关键字%关键字 组成
	 * @return
	 */
	public static Boolean prevenSensitiveWord(String source, String[][] rules) {
		// Returns false at the first keyword found and true when none is found. Only column 0 of
		// each rule is read, split on "%", and each keyword is trimmed, so "a% b" checks "a" and
		// "b".
		for(int i=0;i<rules.length;i++){	
			System.out.println("find:" + rules[i][0] + " in source:" + source);
			String[] rule = rules[i][0].split("%");//敏感字1%敏感字2
			if (rule != null) {
				for (int y = 0; y < rule.length; y++) {
					if (source.indexOf(rule[y].trim()) != -1){
						return false;
					}
				}
			}	
		 }
		return true; 
		
	}

	public static void main(String[] args) {
		String[][] rules=new String[1][1];
		rules[0][0]="111";
		// "111" does not occur in "1", so this prints true.
		Boolean str = prevenSensitiveWord("1", rules);
		System.out.println(str);
	}
}
