/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the fixed-width formatter of the tools' tables and menus, and join.
 *
 * printf format: text is copied as it is; "%%" gives "%"; a conversion is
 * "%" [flags] [width] "s" and takes the next argument (String.valueOf, so null gives "null").
 * Flags, in any order:
 *   "-"  left-aligned in the column; without it the value is right-aligned (as in C);
 *   ">"  the value may be greater than the width: a longer value is shown whole and widens the
 *        column (as in C). The browsers' tables use it, so names and ids are never cut;
 *   "<"  the value is kept within the width: a longer value is cut to the width, so the column
 *        stays fixed. The interactive menu uses it to keep its lines of 80 characters.
 * Any other conversion, a dangling "%" or too few arguments throw InvalidFormatException; surplus
 * arguments are ignored.
 */
package com.veldetia.cs.util.string;

public class StringUtil {

	private StringUtil() {
	}

	public static String printf(String format, Object[] args) {
		StringBuilder out = new StringBuilder();
		int next = 0;
		int i = 0;
		while (i < format.length()) {
			char c = format.charAt(i++);
			if (c != '%') {
				out.append(c);
				continue;
			}
			if (i < format.length() && format.charAt(i) == '%') {
				out.append('%');
				i++;
				continue;
			}
			boolean left = false;
			boolean cut = false;
			while (i < format.length() && "-<>".indexOf(format.charAt(i)) >= 0) {
				char flag = format.charAt(i++);
				if (flag == '-') {
					left = true;
				} else {
					cut = flag == '<';
				}
			}
			int width = 0;
			while (i < format.length() && Character.isDigit(format.charAt(i))) {
				width = width * 10 + format.charAt(i++) - '0';
			}
			if (i >= format.length() || format.charAt(i) != 's') {
				throw new InvalidFormatException("Invalid conversion at position " + i + " of format: " + format);
			}
			i++;
			if (args == null || next >= args.length) {
				throw new InvalidFormatException("Too few arguments for format: " + format);
			}
			String value = String.valueOf(args[next++]);
			if (cut && value.length() > width) {
				value = value.substring(0, width);
			}
			StringBuilder padding = new StringBuilder();
			for (int p = value.length(); p < width; p++) {
				padding.append(' ');
			}
			if (left) {
				out.append(value).append(padding);
			} else {
				out.append(padding).append(value);
			}
		}
		return out.toString();
	}

	/**
	 * The parts with the separator between each two of them.
	 */
	public static String join(String[] parts, String separator) {
		return String.join(separator, parts);
	}
}
