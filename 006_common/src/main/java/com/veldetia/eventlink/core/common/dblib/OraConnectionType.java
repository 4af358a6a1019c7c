/*
 * Ways an Oracle connection can be identified.
 */
package com.veldetia.eventlink.core.common.dblib;

public enum OraConnectionType {
    SERVICE_NAME, TWO_TASK, ORACLE_SID
}
