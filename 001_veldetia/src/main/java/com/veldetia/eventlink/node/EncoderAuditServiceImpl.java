/*
 * Forwards encoder audit calls to Nodebase's static audit functions, one Nodebase call per method,
 * each keyed by a link name. Both file-out overloads end in the long variant, so the Nodebase call
 * and the FINEST log line live in one place.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.audit.EncoderAuditService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EncoderAuditServiceImpl implements EncoderAuditService {

  private Logger log = Logger.getLogger(EncoderAuditServiceImpl.class.getCanonicalName());
  
  public void auditOutRecord(String outputLink) {
    Nodebase.audit_out_record(outputLink);
  }

  public void auditFileOut(String outputLink, int recordId, int fileId, int bytes) {
    // The cast picks the long overload; without it the call would resolve to this same int method
    // and recurse until the stack overflows.
    auditFileOut(outputLink, recordId, fileId, (long) bytes);
  }
  
  public void auditFileOut(String outputLink, int recordId, int fileId, long bytes) {
    Nodebase.audit_file_out(outputLink, recordId, fileId, bytes);
    // The guard skips the string concatenation unless FINEST logging is enabled.
    if(log.isLoggable(Level.FINEST)) {
      log.finest("Binary output bytes audited: [" 
            + outputLink + " " + recordId + " " + fileId + " " + bytes + "]");
    }
  }

  public void auditInId(String linkName) {
    Nodebase.audit_in_id(linkName);
  }

  public void auditOutId(String outputLink) {
    Nodebase.audit_out_id(outputLink);
  }

  public void auditInLink(String inputLink) {
    Nodebase.audit_in_link(inputLink);
  }


}
