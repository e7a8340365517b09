package com.belrolia.sidebar.util;

public class StringMatcher {

	/*
	 * Scans address for keyword without backtracking: characters are skipped
	 * until the first keyword character matches, after which the rest of the
	 * keyword must follow consecutively.
	 */
	public static boolean match(String address, String keyword) {
		if (address != null && keyword != null && keyword.length() <= address.length()) {
			int index = 0;
			int keywordIndex = 0;
			while (index < address.length() && keywordIndex < keyword.length()) {
				char addressChar = address.charAt(index);
				char keywordChar = keyword.charAt(keywordIndex);
				if (keywordChar == addressChar) {
					// For example, keyword "abc" in "xxabd" skips both x's, matches "ab", then
					// stops at 'd' and returns false.
					index++;
					keywordIndex++;
				} else {
					if (keywordIndex > 0)
						break;
					index++;
				}
			}
			return keywordIndex == keyword.length();
		}
		return false;
	}
}
