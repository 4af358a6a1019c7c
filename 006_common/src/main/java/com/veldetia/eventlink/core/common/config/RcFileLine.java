/*
 * One RC file line, kept as raw text and parsed once in the constructor into an optional key and
 * value. The key is the trimmed text before the first colon. The value is the first non-whitespace
 * token after the colon, or a double-quoted string including its quotes. A leading # makes the
 * whole line, or just the value, absent. setValue never changes this object: it builds edited raw
 * text and returns a newly parsed line, so callers must store the result.
 */
package com.veldetia.eventlink.core.common.config;

public class RcFileLine {

    private static final char COMMENT_CHAR = '#';
    private static final String COMMENT_CHAR_STR = "#";
    private String rawLine;
    private String key;
    private String value;

    /**
     * Start and end (inclusive) of the value within the trimmed line
     */
    private int valueStartIdx = -1;
    /**
     * Both indexes stay -1 when there is no value; replaceValue is only reached when a value
     * exists.
     */
    private int valueEndIdx = -1;

    public RcFileLine(String key, String value) {
        // Builds "key: value", e.g. ("port", "8080") gives raw "port: 8080". Unquoted, only the
        // text up to the first whitespace parses back as the value.
        this(key + ": " + value);
    }

    public RcFileLine(String rawLine) {
        this.rawLine = rawLine;
        parseLine(rawLine);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean hasValue() {
        return value != null;
    }

    public boolean hasKey() {
        return key != null;
    }

    public String getRawLine() {
        return rawLine;
    }

    /**
     * Will add value if no value currently exists, otherwise the current value is replaced.
     * 
     * @param newValue
     */
    public RcFileLine setValue(String newValue) {
        // Blank lines, comment lines and lines without a colon have no key.
        if (!hasKey()) {
            throw new IllegalStateException("Cannot set value on a line that does not have a key '" + rawLine + "'");
        }
        if (!hasValue()) {
            return setNewValue(newValue);
        } else {
            return replaceValue(newValue);
        }
    }

    private void parseLine(String rawLine) {
        String line = rawLine.trim();
        if (line.isEmpty() || line.startsWith(COMMENT_CHAR_STR)) {
            // No key/value, and thats fine
            return;
        }

        int keySeparatorIdx = line.indexOf(':');
        if (keySeparatorIdx < 0) {
            // Error: must have a key
            return;
        }
        key = line.substring(0, keySeparatorIdx).trim();

        int potentialValueStartIdx = indexOfNonWhitespace(line, keySeparatorIdx + 1);
        // A value starting with # counts as a trailing comment, so "key: # note" has a key but no
        // value.
        if (potentialValueStartIdx < 0 || line.charAt(potentialValueStartIdx) == COMMENT_CHAR) {
            // No value start: OK, we set no value, and thats fine.
            return;
        }
        valueStartIdx = potentialValueStartIdx;

        if (line.charAt(valueStartIdx) == '"') {
            int potentialEndIdx = line.indexOf('"', valueStartIdx + 1);
            // For name: "a b" # c the value is "a b" with its quotes. Without a closing quote, the
            // value is the lone quote character.
            valueEndIdx = (potentialEndIdx > 0) ? potentialEndIdx : valueStartIdx;
        } else {
            // An unquoted value ends before the first whitespace, so "level: debug extra" gives
            // "debug".
            valueEndIdx = indexOfLastNonWhitespace(line, valueStartIdx);
        }
        value = line.substring(valueStartIdx, valueEndIdx + 1);

    }

    private int indexOfLastNonWhitespace(String str, int startIdx) {
        int lastNonWs = startIdx;
        for (int i = startIdx; i < str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                break;
            }
            lastNonWs = i;
        }
        return lastNonWs;
    }

    private int indexOfNonWhitespace(String str, int startIdx) {
        for (int i = startIdx; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private RcFileLine setNewValue(String newValue) {
        // The inserted text goes right after the colon, so "key:   # c" becomes "key: new   # c"
        // and reparses with value "new".
        int keySeparatorIdx = rawLine.indexOf(':');
        StringBuilder builder = new StringBuilder(rawLine);
        if (builder.length() > keySeparatorIdx + 1) {
            builder.insert(keySeparatorIdx + 1, " " + newValue);
        } else {
            builder.append(" " + newValue);
        }
        return new RcFileLine(builder.toString());
    }

    private RcFileLine replaceValue(String newValue) {
        // The value indexes refer to the trimmed line, so shift them past the leading whitespace
        int offset = rawLine.indexOf(rawLine.trim());
        StringBuilder builder = new StringBuilder(rawLine);
        // Only the inclusive value span is removed, so a trailing comment survives. A quoted value
        // loses its quotes, so newValue must carry its own.
        builder.delete(offset + valueStartIdx, offset + valueEndIdx + 1);
        builder.insert(offset + valueStartIdx, newValue);
        return new RcFileLine(builder.toString());
    }

}
