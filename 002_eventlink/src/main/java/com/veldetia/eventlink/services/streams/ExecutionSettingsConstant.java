/*
 * Holds the setting names that serve as keys when execution settings are applied by name. It also
 * parses the diagnostic-level setting, whose value is three comma-separated level codes, for
 * internal, application and library diagnostics in that order.
 */
package com.veldetia.eventlink.services.streams;

public class ExecutionSettingsConstant {
    public static final int CRON_EXPR_COMPONENT_COUNT=5;
    public static final String BUFFER_THRESHOLD="NodeBufferThreshold";
    public static final String HEARTBEAT_RESTART="HeartbeatRestart";
    public static final String PRIORITY="Priority";
    public static final String SYNC_COMMIT="SynchronisedCommit";
    public static final String TRANSPORT_COMPRESS="CompressFile";
    public static final String DIAGNOSTIC_LEVEL="DiagnosticLevel";
    public static final String AUTO_DISCARD="AutoDiscardInput";
    public static final String NODE_SCHEDULE="Schedule";
    public static final String NODE_INSTANCES="NumberOfProcesses";
    public static final String NODE_COMMIT_INTERVAL="CommitInterval";
    public static final String AUTO_REPROCESSING="AutoReprocessing";
    
    /**
     * Splits on commas and maps each of the first three parts through DiagnosticLevel.fromString,
     * so "0,*,90" gives NONE, DEFAULT, HIGH. A part with no matching code becomes null, and spaces
     * are not trimmed, so " 10" also becomes null. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and any parts after the third are ignored.
     */
    public static DiagnosticLevelTriplet  parseDiagnosticLevels(String stringRepresentation) {
            String[] levels=stringRepresentation.split(",");
            return new DiagnosticLevelTriplet(DiagnosticLevel.fromString(levels[0]),DiagnosticLevel.fromString(levels[1]),DiagnosticLevel.fromString(levels[2]));
    }
    /**
     * Holds the three parsed levels in final fields, in the order internal, application, library.
     */
    public static class DiagnosticLevelTriplet {
        public final DiagnosticLevel internal;
        public final DiagnosticLevel app;
        public final DiagnosticLevel lib;

        public DiagnosticLevelTriplet(DiagnosticLevel internal, DiagnosticLevel app, DiagnosticLevel lib) {
            this.internal = internal;
            this.app = app;
            this.lib = lib;
        }
    }

}
