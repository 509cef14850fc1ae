package com.taldario.framework.util;

/**
 * Helpers of the rating screens.
 */
public class Tools {
	/**
	 * Turns a score of 0..100 (a rating of n stars is sent as n*20) into 0..5 stars, rounded.
	 */
	public static int dealStar(int score) {
		return Math.round(score / 20f);
	}
}
