package com.android.sdk.util;

/**
 * The code's hidden-string table. Its contents are not part of this code base and nothing here
 * decodes anything: every lookup gives an empty string.
 */
public class StringTable {
	public static String getStringFromTable(int[] index) {
		return "";
	}
}
