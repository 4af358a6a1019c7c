/*
 * Gathers the NB_ values, audit severities, message levels, audit keys, accumulator kinds, pause
 * values and file modes as interface constants. None of their values are written in Java: each
 * field's initializer calls its matching getter in NodebaseJNI. The JVM runs all of these
 * initializers once, in textual order, the first time any field here is read.
 */
package com.veldetia.eventlink.core;

/**
 * Each initializer is a method call, so none of these fields is a compile-time constant. They are
 * not inlined into callers and cannot be used as switch case labels. If the native library is not
 * loaded when a field is first read, the first getter throws UnsatisfiedLinkError. That error
 * propagates unwrapped because it is already an Error, and later accesses fail with
 * NoClassDefFoundError for the rest of the run.
 */
public interface NodebaseConstants {
  final static int NB_ERROR = NodebaseJNI.NB_ERROR_get();
  final static int NB_OK = NodebaseJNI.NB_OK_get();
  final static int NB_NOT_FOUND = NodebaseJNI.NB_NOT_FOUND_get();
  final static int NB_EOF = NodebaseJNI.NB_EOF_get();
  final static int NB_DISCARD = NodebaseJNI.NB_DISCARD_get();
  final static int NB_COMMIT = NodebaseJNI.NB_COMMIT_get();
  final static int NB_RECORD = NodebaseJNI.NB_RECORD_get();
  final static int NB_PROCESS = NodebaseJNI.NB_PROCESS_get();
  final static int NB_END = NodebaseJNI.NB_END_get();
  final static int NB_ROLLBACK = NodebaseJNI.NB_ROLLBACK_get();
  final static int NB_SCHEDULE = NodebaseJNI.NB_SCHEDULE_get();
  final static int NB_FLUSH = NodebaseJNI.NB_FLUSH_get();
  final static int NB_CONTROL = NodebaseJNI.NB_CONTROL_get();
  final static int NB_EXIT = NodebaseJNI.NB_EXIT_get();
  final static int NB_INIT = NodebaseJNI.NB_INIT_get();
  final static int NB_IDLE = NodebaseJNI.NB_IDLE_get();
  final static int NB_TIMER = NodebaseJNI.NB_TIMER_get();
  final static int NB_EXIST = NodebaseJNI.NB_EXIST_get();
/* audit severity symbolics */
  final static int AUDIT_INFO = NodebaseJNI.AUDIT_INFO_get();
  final static int AUDIT_WARNING = NodebaseJNI.AUDIT_WARNING_get();
  final static int AUDIT_CRITICAL = NodebaseJNI.AUDIT_CRITICAL_get();
/* defines for nb_message() */
  final static int MSG_INFO = NodebaseJNI.MSG_INFO_get();
  final static int MSG_WARNING = NodebaseJNI.MSG_WARNING_get();
  final static int MSG_CRITICAL = NodebaseJNI.MSG_CRITICAL_get();
  final static int MSG_ERROR = NodebaseJNI.MSG_ERROR_get();
  final static int MSG_SCHEDULE = NodebaseJNI.MSG_SCHEDULE_get();
  final static int MSG_TRACE = NodebaseJNI.MSG_TRACE_get();
/* defines for audit-key */
  final static String AUDIT_IN = NodebaseJNI.AUDIT_IN_get();
  final static String AUDIT_INREPROCESS = NodebaseJNI.AUDIT_INREPROCESS_get();
  final static String AUDIT_STORESTART = NodebaseJNI.AUDIT_STORESTART_get();
  final static String AUDIT_OMITTED = NodebaseJNI.AUDIT_OMITTED_get();
  final static String AUDIT_REJECTED = NodebaseJNI.AUDIT_REJECTED_get();
  final static String AUDIT_EXPIRED = NodebaseJNI.AUDIT_EXPIRED_get();
  final static String AUDIT_SPLIT = NodebaseJNI.AUDIT_SPLIT_get();
  final static String AUDIT_DUPLICATED = NodebaseJNI.AUDIT_DUPLICATED_get();
  final static String AUDIT_GENERATED = NodebaseJNI.AUDIT_GENERATED_get();
  final static String AUDIT_PARTIALSNEW = NodebaseJNI.AUDIT_PARTIALSNEW_get();
  final static String AUDIT_MERGED = NodebaseJNI.AUDIT_MERGED_get();
  final static String AUDIT_COMPLETED = NodebaseJNI.AUDIT_COMPLETED_get();
  final static String AUDIT_FLUSHED = NodebaseJNI.AUDIT_FLUSHED_get();
  final static String AUDIT_STOREEND = NodebaseJNI.AUDIT_STOREEND_get();
  final static String AUDIT_OUT = NodebaseJNI.AUDIT_OUT_get();
/* define audit accumulator symbolics */
  final static int AUDIT_SUM = NodebaseJNI.AUDIT_SUM_get();
  final static int AUDIT_FIRST = NodebaseJNI.AUDIT_FIRST_get();
  final static int AUDIT_LAST = NodebaseJNI.AUDIT_LAST_get();
  final static int AUDIT_SMALLEST = NodebaseJNI.AUDIT_SMALLEST_get();
  final static int AUDIT_LARGEST = NodebaseJNI.AUDIT_LARGEST_get();
  /**
   * The ACCTYPE_ and AUDIT_ accumulator values come from separate getters. Nothing on the Java
   * side guarantees, for example, that ACCTYPE_SUM equals AUDIT_SUM.
   */
  final static int ACCTYPE_SUM = NodebaseJNI.ACCTYPE_SUM_get();
  final static int ACCTYPE_FIRST = NodebaseJNI.ACCTYPE_FIRST_get();
  final static int ACCTYPE_LAST = NodebaseJNI.ACCTYPE_LAST_get();
  final static int ACCTYPE_SMALLEST = NodebaseJNI.ACCTYPE_SMALLEST_get();
  final static int ACCTYPE_LARGEST = NodebaseJNI.ACCTYPE_LARGEST_get();
/* pause constants */
  final static int PAUSE_INIT = NodebaseJNI.PAUSE_INIT_get();
  final static int PAUSE_NO_MEMORY = NodebaseJNI.PAUSE_NO_MEMORY_get();
  final static int PAUSE_NO_DISK = NodebaseJNI.PAUSE_NO_DISK_get();
  final static int PAUSE_NO_PING = NodebaseJNI.PAUSE_NO_PING_get();
/* file modes */
  final static int FM_STD = NodebaseJNI.FM_STD_get();
  final static int FM_READ = NodebaseJNI.FM_READ_get();
  final static int FM_WRITE = NodebaseJNI.FM_WRITE_get();
  final static int FM_SYNC = NodebaseJNI.FM_SYNC_get();
  final static int FM_RECOVERY = NodebaseJNI.FM_RECOVERY_get();
  final static int FM_TRUNC = NodebaseJNI.FM_TRUNC_get();
  final static int FM_INPUT = NodebaseJNI.FM_INPUT_get();
  final static int FM_OUTPUT = NodebaseJNI.FM_OUTPUT_get();
}
