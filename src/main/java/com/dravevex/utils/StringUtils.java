package com.dravevex.utils;

/**
 * Text checks that treat null as blank instead of failing on it.
 */
public class StringUtils {

	/**
	 * True for null, an empty text or one of blanks only.
	 */
	public static boolean isStickBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
