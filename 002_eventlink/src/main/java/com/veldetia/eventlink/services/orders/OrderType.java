/*
 * Lists the order kinds the code recognizes and resolves a type name to one of them, with two
 * nested option enums that hold short option codes for starting and stopping streams.
 */
package com.veldetia.eventlink.services.orders;

public enum OrderType {

    START_STREAM, STOP_STREAM, RECONFIGURE_STREAM, ABORT_ORDER, DELETE_STREAM, KILL_NODE, RESTART_STREAM, RESTART_STREAMS, RESTART_NODE, DISABLE_NODE, ENABLE_NODE, SETTINGS, COPY_NODE_DATA, TAKE_OFFLINE, HIDE_STREAM, DELETE_NODE_LOG, RUN_SCHEDULE, START_LOOKUP_SERVER, STOP_LOOKUP_SERVER;

    public static enum StreamStartOptions {
        DO_NOT_START_NODES("NONODES");

        private String code;

        private StreamStartOptions(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static enum StreamStopOptions {
        DO_NOT_STOP_COLLECTORS("NOCOLL");

        private String code;

        private StreamStopOptions(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name, so "STOP_STREAM" resolves while
     * "stop_stream" gives null; typeName must not be null, since equals is called on it.
     */
    public static OrderType getType(String typeName) {
        for (OrderType t : OrderType.values()) {
            if (typeName.equals(t.name())) {
                return t;
            }
        }

        return null;
    }

}
