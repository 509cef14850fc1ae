/*
 * Splits a text into tokens in one pass. ASCII letters and digits are gathered into runs, and
 * every other non-space character becomes its own token, looked up in pinyin4j. One lazily created
 * instance holds a single output format, which the constructor sets up once; get keeps no other
 * state between calls.
 */
package com.taldario.framework.weibo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a text into tokens: runs of Latin letters and digits, single Chinese characters with
 * their pinyin (pinyin4j, without tones, upper case) and other characters.
 */
public class HanziToPinyin {
	private static HanziToPinyin instance;
	/**
	 * Set in the constructor to upper case, no tones and ü written as v, and only read after that.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The text as written. */
		public String source;
		/** Its pinyin for a PINYIN token, else the text. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance.
	 */
	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// A null input gives an empty list rather than an exception.
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only ASCII letters and digits join a Latin run, so a letter such as é becomes a
			// single-character token.
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			// Whitespace ends a Latin run but adds no token of its own, so "ab c" gives LATIN "ab"
			// then LATIN "c".
			if (Character.isWhitespace(c)) {
				continue;
			}
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			String source = String.valueOf(c);
			// Only the first reading of a character with several is kept. A null or empty array
			// gives an UNKNOWN token.
			if (pinyins != null && pinyins.length > 0) {
				tokens.add(new Token(Token.PINYIN, source, pinyins[0]));
			} else {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			}
		}
		// Flushes a Latin run that reaches the end of the input.
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}
}
