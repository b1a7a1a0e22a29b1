/*
 * Joins strings with "#" between neighbours, e.g. ("a","b") gives "a#b"; a null or empty argument
 * list returns null.
 */
package com.android.wangcai.util;

public class DelimitedJoiner {
	
	private static final String SEPARATOR = "#";
	
	public static String join(String... strings) {
		if (strings == null || strings.length == 0)
			return null;
		StringBuilder all = new StringBuilder("");
		for (int i=0; i < strings.length; i++) {
			all.append(strings[i] + SEPARATOR);
		}
		return all.substring(0, all.length() - 1);
	}
	
}
