/*
 * Audits output files sent by a distributor through Nodebase; the int-size overload widens to long
 * and delegates.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.audit.DistributorAuditService;

import java.util.logging.Level;
import java.util.logging.Logger;

class DistributorAuditServiceImpl implements DistributorAuditService {

    private Logger log = Logger.getLogger(DistributorAuditServiceImpl.class.getCanonicalName());

    public void auditFileOut(final String name, final int startTime, final int endTime, final int sizeIn) {
        auditFileOut(name, startTime, endTime, (long) sizeIn);
    }

    public void auditFileOut(final String name, final int startTime, final int endTime, final long sizeIn) {
        // Start and end times are passed through as the given ints, unlike the collector audit,
        // which converts Dates to seconds itself.
        Nodebase.audit_file_out(name, startTime, endTime, sizeIn);
        if (log.isLoggable(Level.FINEST)) {
            log.finest("Binary output file audited: [" + name + " " + startTime + " " + endTime + " " + sizeIn + "]");
        }
    }
}
