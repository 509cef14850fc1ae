package com.taldario.framework.weibo;

import java.util.HashMap;

/**
 * State shared by the share screens: the friends checked to be @-mentioned (id to name), the
 * friend list's letter index, the letter picked on the side bar and the last posting error.
 */
public class Constant {
	public static HashMap<String, String> checked_item = new HashMap<String, String>();
	public static HashMap<String, Integer> letter_index = new HashMap<String, Integer>();
	public static int letter;
	public static boolean clicked;
	public static String error_msg = "";
}
