/*
 * Converts between strings and UTF-8 bytes independently of the platform default charset; null
 * arguments throw NullPointerException.
 */
package com.veldetia.eventlink.core.common.misc;

import java.nio.charset.StandardCharsets;

public class StringUtils {

	private StringUtils() {
	}

	public static byte[] toUtf8Bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String fromUtf8Bytes(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
