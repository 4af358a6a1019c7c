package com.veldetia.eventlink.core.tools.misc;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class SQLParser {
    private static final Logger logger = Logger.getLogger(SQLParser.class.getName());

    /**
     * Parse sql statement and return table name. Input string must start with 'INSERT INTO' token.
     *
     * @param line sql statement
     * @return table name parsed or null if non-parsable
     */
    public static String parseTableName(String line) {
        if (line == null) {
            return null;
        }
        // Splitting on whitespace means "INSERT INTO T(" gives "T" below, while "INSERT INTO T ("
        // gives "T" at index 2 as well.
        String[] splitted = line.split("\\s+");
        if (splitted.length < 3 || !"INSERT".equals(splitted[0].toUpperCase()) || !"INTO".equals(splitted[1].toUpperCase())) {
            logger.warning("Invalid row format: " + line);
            return null;
        }
        if (splitted[2].contains("(")) {
            return splitted[2].substring(0, splitted[2].indexOf("(")).toUpperCase();
        }
        return splitted[2].toUpperCase();
    }

    /**
     * Parse SQL statement and return column values.
     * <p>
     * Expected form:
     * 
     * <pre>
     * INSERT INTO TABLENAME (col1, col2, ...) VALUES (col1, col2, ...);
     * </pre>
     * 
     * Unquoted null values are left out of the map.
     * 
     * @param line sql statement
     * @return map with key = column name, value = column value
     * @throws IllegalArgumentException if the row format is unsupported or columns and values do not match
     */
    public static Map<String, String> parseColumnValues(String line) throws IllegalArgumentException {
        Map<String, String> valueMap = new HashMap<>();
        String[] columnNames = parseColumnNames(line);

        // Values start after the second '(', so a '(' inside the column list or table name shifts
        // this.
        int valuesStart = line.indexOf("(", line.indexOf("(") + 1) + 1;
        // Uses the last ')' so parentheses inside quoted values are kept.
        int valuesEnd = line.lastIndexOf(")");
        String valuesString = line.substring(valuesStart, valuesEnd);

        StringBuilder columnValue = new StringBuilder();
        boolean insideQuotes = false;
        boolean wasQuoted = false;
        int columnCounter = 0;
        char previous = 0;
        for (char c : valuesString.toCharArray()) {
            switch (c) {
                case ' ':
                    // Spaces outside quotes are dropped, so unquoted values such as "a b" become
                    // "ab".
                    if (insideQuotes) {
                        columnValue.append(c);
                    }
                    break;

                case '\'':
                    // The quote marks are not kept, except that two quotes in a row (an escaped
                    // quote) add one quote to the value.
                    if (!insideQuotes && previous == '\'') {
                        columnValue.append(c);
                    }
                    wasQuoted = true;
                    insideQuotes = !insideQuotes;
                    break;

                case ',':
                    if (insideQuotes) {
                        columnValue.append(c);
                    } else {
                        // Skips only an unquoted null; a quoted 'null' is stored as the text
                        // "null".
                        if (!(columnValue.toString().equalsIgnoreCase("null") && !wasQuoted)) {
                            valueMap.put(columnNames[columnCounter], columnValue.toString());
                        }
                        columnValue = new StringBuilder();
                        columnCounter++;
                        wasQuoted = false;
                        // Checked after the increment, so a trailing comma also counts as too many
                        // values.
                        if (columnCounter >= columnNames.length) {
                            throw new IllegalArgumentException("Too many values for columns: " + line);
                        }
                    }
                    break;

                default:
                    columnValue.append(c);
                    break;
            }
            previous = c;
        }
        // Stores the last value, which has no comma after it.
        if (!(columnValue.toString().equalsIgnoreCase("null") && !wasQuoted)) {
            valueMap.put(columnNames[columnCounter], columnValue.toString());
        }

        if (columnNames.length != columnCounter + 1) {
            throw new IllegalArgumentException("Columns and values do not match: " + line);
        }

        return valueMap;
    }

    /**
     * Parse sql statement and return column names in upper case letters.
     * <p>
     * The names are taken from the first parenthesized list:
     * <pre>
     * INSERT INTO TABLENAME (col1, col2, ...) VALUES (col1, col2, ...);
     * </pre>
     *
     * @param line sql statement containing column list
     * @return array of column names in upper case letters
     * @throws IllegalArgumentException if line does not contain a parenthesized column list
     */
    public static String[] parseColumnNames(String line) throws IllegalArgumentException {
        try {
            // Taking the first ')' means a column list containing ')' is cut short.
            String columnsString = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
            String[] columns = columnsString.split(",");
            for (int i = 0; i < columns.length; i++) {
                columns[i] = columns[i].trim().toUpperCase();
            }
            return columns;

        } catch (Exception ex) {
            throw new IllegalArgumentException("Unsupported row format: " + line, ex);
        }
    }

}
