/*
 * Audits input bytes a decoder discarded, with a reason, through Nodebase; the int overload widens
 * to long and delegates.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.audit.DecoderAuditService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DecoderAuditServiceImpl implements DecoderAuditService {
    
    private Logger log = Logger.getLogger(DecoderAuditServiceImpl.class.getCanonicalName());

    public void auditFileInDiscarded(final long sizeDiscarded, final String reason) {
        // The name is empty and both times and the input size are zero, so this entry carries only
        // the discarded byte count and the reason.
        Nodebase.audit_file_in("", 0, 0, 0, sizeDiscarded, reason);
        if (log.isLoggable(Level.FINEST)) {
            log.finest("Discarded binary input bytes audited: [" + sizeDiscarded + " " + reason + "]");
        }
    }

    public void auditFileInDiscarded(final int sizeDiscarded, final String reason) {
        auditFileInDiscarded((long) sizeDiscarded, reason);
    }
}
