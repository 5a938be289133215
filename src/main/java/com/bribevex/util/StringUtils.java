package com.bribevex.util;

/**
 * Player-name text helpers. Names travel as base-37 longs: 0 is '_', 1-26
 * the letters, 27-36 the digits.
 */
public final class StringUtils {

	private static final char[] BASE37 = "_abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	private StringUtils() {
	}

	/** The name a base-37 long stands for, lower case with '_' for spaces. */
	public static String decodeBase37(long encoded) {
		// Zero and negatives decode to no name.
		if (encoded <= 0L)
			return "invalid_name";
		StringBuilder name = new StringBuilder();
		while (encoded != 0L) {
			// Digits come out least significant first, hence the reverse below: 75 is 2 * 37 + 1,
			// appends "a" then "b", and gives "ba".
			name.append(BASE37[(int) (encoded % 37L)]);
			encoded /= 37L;
		}
		return name.reverse().toString();
	}

	/** Display form of a name: '_' as spaces, each word capitalised. */
	public static String formatText(String text) {
		char[] chars = text.replace('_', ' ').toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// A letter after an underscore is capitalised too, since underscores are already
			// spaces here.
			if (i == 0 || chars[i - 1] == ' ')
				chars[i] = Character.toUpperCase(chars[i]);
		}
		return new String(chars);
	}
}
