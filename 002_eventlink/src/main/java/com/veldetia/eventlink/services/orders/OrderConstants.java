/*
 * Holds the string keys shared by order handling, plus two enums that turn text into a diagnostic
 * level or an order status. The key constants are plain strings compared by exact text, so
 * changing a value breaks every place that looks things up by it. DiagnosticLevel gives each level
 * one value string and one alias, and its lookups return null when nothing matches. Status lookup
 * instead falls back to EMPTY, so the two enums report unknown input differently.
 */
package com.veldetia.eventlink.services.orders;

public class OrderConstants {
    public static final String TYPE = "type";
    public static final String STOP_COLLECTORS = "stopCollectors";
    public static final String STOP_MODE = "stopMode";
    public static final String FORCE = "force";
    public static final String FLUSH = "flush";
    public static final String STREAM_VERSION_ID = "streamVersionId";
    public static final String START_NODES = "startNodes";
    public static final String STOP_TYPE = "stopType";
    public static final String NODE_ID = "nodeId";
    public static final String STREAM_VERSION = "streamVersion";
    public static final String STREAM_ID = "streamId";
    public static final String STREAM_NAME = "streamName";
    public static final String ORDER_ID = "orderId";
    public static final String ORDER_TIMESTAMP = "orderGivenAt";
    public static final String ORDER_AMOUNT = "orderAmount";

    public static final String START_STREAM = "startStream";
    public static final String DISCARD_NEXT = "discardNext";

    public static final String ENABLE_SUCCESS = "enableSuccess";

    public static final String DIAG_LEVEL_NAME = "DiagnosticLevel";

    public static final String SETTING_NAME = "settingName";
    public static final String SETTING_VALUE = "settingValue";

    public static final String DIR_PATH = "dirPath";
    public static final String FILE_COUNT = "fileCount";

    public static final String LINK_NAME = "linkName";
    public static final String NUMBER_OF_DAYS = "numberOfDays";

    public static final String HOST = "host";

    public static final String LOOKUP_SERVER_NAME = "lookupServerName";
    
    /**
     * Each level carries a value string and one or more aliases; the constructor takes the value
     * first, then the aliases as varargs.
     */
    public enum DiagnosticLevel {
        STREAMDEFAULT("*,*,*", "default"),
        NONE("0,0,0", "none"),
        LOW("10,10,10", "low"),
        MEDIUM("50,50,50", "medium"),
        HIGH("90,90,90", "high");

        /**
         * Compared by exact text in parseLevelFromValue, so two levels must not share a value, or
         * only the first in declaration order would ever be found.
         */
        private String value;
        private String[] aliases;

        DiagnosticLevel(String val, String... aliases) {
            this.value = val;
            this.aliases = aliases;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans levels in declaration order and, within each, its aliases, matching
         * case-sensitively; "medium" gives MEDIUM, while "Medium" or null gives null.
         */
        public static DiagnosticLevel parseLevel(String levelName) {
            for (DiagnosticLevel t : DiagnosticLevel.values()) {
                for (String alias : t.aliases) {
                    if (alias.equals(levelName)) {
                        return t;
                    }
                }
                
            }
            return null;
        }

        /**
         * Exact, case-sensitive match on the value string, so "10,10,10" gives LOW; unknown or
         * null input gives null.
         */
        public static DiagnosticLevel parseLevelFromValue(String value) {
            for (DiagnosticLevel t : DiagnosticLevel.values()) {
               if (t.getValue().equals(value)) {
                   return t;
               }
            }
            return null;
        }
        
        public static boolean valueExists(String value) {
            return parseLevelFromValue(value) != null;
        }
    }

    public enum Status {
        FAILED, ABORTED, EXECUTING, IGNORED, COMPLETED, EMPTY, NOTSTARTED;
        /**
         * Case-insensitive match on the constant name, so "completed" gives COMPLETED; unknown
         * text and null both give EMPTY rather than null, so callers cannot tell them apart from a
         * real EMPTY.
         */
        public static Status parseStatus(String statusName) {
            for (Status t : Status.values()) {
                if (t.name().equalsIgnoreCase(statusName)) {
                    return t;
                }
            }

            return EMPTY;
        }
    }

}
