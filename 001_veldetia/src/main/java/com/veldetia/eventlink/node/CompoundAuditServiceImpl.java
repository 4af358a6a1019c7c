/*
 * Forwards an AuditInfo to Nodebase by writing each custom counter and then each audit key as
 * separate calls.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.audit.AuditInfo;
import com.veldetia.mc.node.audit.AuditKeyInfo;
import com.veldetia.mc.node.audit.CompoundAuditService;
import com.veldetia.mc.node.audit.CustomAuditInfo;

class CompoundAuditServiceImpl implements CompoundAuditService {

    public void update(final AuditInfo info) {
        for (final CustomAuditInfo customInfo : info.getCustomCounters()) {
            // The counter type is sent as its enum ordinal, so the order of that enum's constants
            // decides the number Nodebase receives.
            Nodebase.audit_custom(customInfo.getName(), customInfo.getType().ordinal(), customInfo.getValue());
        }
        for (final AuditKeyInfo auditInfo : info.getAuditKeys()) {
            Nodebase.audit_key(auditInfo.getKey(), auditInfo.getValue());
        }
    }
}
