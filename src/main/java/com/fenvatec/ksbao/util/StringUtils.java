/*
 * String helpers for URL encoding and blank checks.
 */
package com.fenvatec.ksbao.util;

import java.nio.charset.StandardCharsets;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 对URL中不能直接传输的字符（空格、中文等）做%编码，保留/、:等URL本身的字符
	 */
	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Works byte by byte on UTF-8, so each byte of a Chinese character becomes its own %XX
			// and a space becomes %20, while an existing % is kept as is.
			char c = (char) (b & 0xff);
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0)
				sb.append(c);
			else
				sb.append(String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * null、空串或只含空格、制表符、回车、换行时为空
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.matches("[ \t\r\n]*");
	}
}
