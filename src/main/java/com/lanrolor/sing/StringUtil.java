/*
 * Counts the characters of an int in decimal, a minus sign included, so -42 gives 3.
 */
package com.lanrolor.sing;

public class StringUtil {

	/**
	 * 数字写成文字后的长度(位数)
	 */
	public static int getStringLength(int number) {
		return String.valueOf(number).length();
	}
}
