/*
 * Process-wide mutable static state for city-list code: an int counter, two maps between index and
 * letter pointing in opposite directions, and a clicked flag. Nothing synchronizes them.
 */
package com.taldario.android.privilege.entity;

import java.util.HashMap;

public class CityConstant {
	public static int letter = 0;
	public static HashMap<Integer, String> index_letter = new HashMap<Integer, String>();
	public static HashMap<String, Integer> letter_index = new HashMap<String, Integer>();
	public static boolean clicked = false;
}
