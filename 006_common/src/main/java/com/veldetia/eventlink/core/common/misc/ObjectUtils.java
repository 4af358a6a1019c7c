package com.veldetia.eventlink.core.common.misc;

public class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not.
	 */
	public static boolean equals(Object o1, Object o2) {
		return java.util.Objects.equals(o1, o2);
	}

	/**
	 * The constant of the given enum with exactly this name, or null when the name is null or
	 * names no constant.
	 */
	public static <E extends Enum<E>> E enumOrNull(Class<E> enumClass, String name) {
		if (name == null) return null;
		try {
			// valueOf is case-sensitive and does not trim, so "completed" gives null. A null
			// enumClass still throws.
			return Enum.valueOf(enumClass, name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
