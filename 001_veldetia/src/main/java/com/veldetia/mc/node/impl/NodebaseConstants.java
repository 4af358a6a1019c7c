/*
 * Table of integer and string codes: status results, audit and message severities, audit kind
 * names, accumulation types, info levels and file-mode flags.
 */
package com.veldetia.mc.node.impl;

public interface NodebaseConstants {
    
    /**
     * NB_RECORD and NB_PROCESS share the value 6, so a switch on these codes cannot list both as
     * case labels; that would be a duplicate-label compile error.
     */
    public final static int NB_ERROR 			= 0;
    public final static int NB_OK 				= 1;
    public final static int NB_NOT_FOUND 		= 2;
    public final static int NB_EOF 				= 3;
    public final static int NB_DISCARD 			= 4;
    public final static int NB_COMMIT 			= 5;
    public final static int NB_RECORD 			= 6;
    public final static int NB_PROCESS 			= 6;
    public final static int NB_END 				= 7;
    public final static int NB_ROLLBACK 		= 8;
    public final static int NB_SCHEDULE 		= 9;
    public final static int NB_FLUSH 			= 10;
    public final static int NB_CONTROL 			= 11;
    public final static int NB_EXIT 			= 12;
    public final static int NB_INIT 			= 13;
    public final static int NB_IDLE 			= 14;
    public final static int NB_TIMER 			= 15;
    public final static int NB_EXIST 			= 16;

    /**
     * The AUDIT_ and MSG_ severities share the values 0 to 2. MSG_ERROR is an alias for
     * MSG_CRITICAL (2), and only the MSG_ scale goes on to schedule (3) and trace (4).
     */
    public final static int AUDIT_INFO 			= 0;
    public final static int AUDIT_WARNING 		= 1;
    public final static int AUDIT_CRITICAL 		= 2;
    public final static int MSG_INFO 			= 0;
    public final static int MSG_WARNING 		= 1;
    public final static int MSG_CRITICAL 		= 2;
    public final static int MSG_ERROR 			= MSG_CRITICAL;
    public final static int MSG_SCHEDULE 		= 3;
    public final static int MSG_TRACE 			= 4;

    /**
     * Each audit kind string equals its constant name with the AUDIT_ prefix removed; for example,
     * AUDIT_INREPROCESS is "INREPROCESS".
     */
    public final static String AUDIT_IN			= "IN";
    public final static String AUDIT_INREPROCESS= "INREPROCESS";
    public final static String AUDIT_STORESTART	= "STORESTART";
    public final static String AUDIT_OMITTED	= "OMITTED";
    public final static String AUDIT_REJECTED	= "REJECTED";
    public final static String AUDIT_EXPIRED	= "EXPIRED";
    public final static String AUDIT_SPLIT		= "SPLIT";
    public final static String AUDIT_DUPLICATED	= "DUPLICATED";
    public final static String AUDIT_GENERATED	= "GENERATED";
    public final static String AUDIT_PARTIALSNEW= "PARTIALSNEW";
    public final static String AUDIT_MERGED		= "MERGED";
    public final static String AUDIT_COMPLETED	= "COMPLETED";
    public final static String AUDIT_FLUSHED	= "FLUSHED";
    public final static String AUDIT_STOREEND	= "STOREEND";
    public final static String AUDIT_OUT		= "OUT";

    /**
     * AUDIT_SUM through AUDIT_LARGEST and ACCTYPE_SUM through ACCTYPE_LARGEST carry the same
     * values, 0 to 4, in the same order, so a value from one set reads the same in the other.
     */
    public final static int AUDIT_SUM 			= 0;
    public final static int AUDIT_FIRST 		= 1;
    public final static int AUDIT_LAST 			= 2;
    public final static int AUDIT_SMALLEST 		= 3;
    public final static int AUDIT_LARGEST 		= 4;

    public final static int ACCTYPE_SUM 		= 0;
    public final static int ACCTYPE_FIRST 		= 1;
    public final static int ACCTYPE_LAST 		= 2;
    public final static int ACCTYPE_SMALLEST 	= 3;
    public final static int ACCTYPE_LARGEST 	= 4;

    public final static int MIN_INFO 			= 10;
    public final static int LOGICAL_INFO 		= 50;
    public final static int DETAILED_INFO 		= 90;

    /**
     * Apart from FM_STD, each FM_ flag is a distinct single bit, so flags combine with bitwise OR:
     * FM_WRITE | FM_TRUNC gives 0x0012, and (mode & FM_TRUNC) != 0 tests for one flag. FM_STD is
     * 0, so it adds nothing to a combination and cannot be tested with &.
     */
    public final static int FM_STD 				= 0x0000;
    public final static int FM_READ 			= 0x0001;
    public final static int FM_WRITE 			= 0x0002;
    public final static int FM_SYNC 			= 0x0004;
    public final static int FM_RECOVERY 		= 0x0008;
    public final static int FM_TRUNC 			= 0x0010;
    public final static int FM_INPUT 			= 0x0020;
    public final static int FM_OUTPUT 			= 0x0040;
}
