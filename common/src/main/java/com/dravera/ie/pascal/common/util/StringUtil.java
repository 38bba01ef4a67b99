package com.dravera.ie.pascal.common.util;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True for null, "" and text of blanks only (a mandatory field filled with spaces is empty).
	 */
	public static boolean isStringNullOrEmpty(String text) {
		// trim also drops tabs and line breaks, so " \t\n" counts as empty too.
		return text == null || text.trim().isEmpty();
	}
}
