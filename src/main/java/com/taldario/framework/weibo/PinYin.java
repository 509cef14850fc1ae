/*
 * Turns text into an upper-case string built from only the first token HanziToPinyin produces: its
 * target when the token type is 2, otherwise its source. An exception is printed and yields null;
 * no tokens yields an empty string.
 */
package com.taldario.framework.weibo;

import java.util.ArrayList;
import java.util.Iterator;

public class PinYin {

	public static String getPinYin(String text) {
		StringBuilder strBuilder = new StringBuilder();
		try {
			ArrayList<HanziToPinyin.Token> tokenList = HanziToPinyin.getInstance().get(text);
			if (tokenList != null && tokenList.size() > 0) {
				// 只取第一个分词
				Iterator<HanziToPinyin.Token> iterator = tokenList.iterator();
				if (iterator.hasNext()) {
					HanziToPinyin.Token token = iterator.next();
					if (2 == token.type) {
						strBuilder.append(token.target);
					} else {
						strBuilder.append(token.source);
					}
				}
			}
			String str=strBuilder.toString().toUpperCase();
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
