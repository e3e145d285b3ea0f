package com.fenvatec.ksbao.util;

/**
 * 字符串工具
 */
public class StringUtils1 {

	/**
	 * null、空串或只含空格、制表符、回车、换行时为空
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.matches("[ \t\r\n]*");
	}
}
