/*
 * Records collected input files in the Nodebase audit and converts Date timestamps to seconds; the
 * int overload widens the size and delegates to the long one.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.audit.CollectorAuditService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CollectorAuditServiceImpl implements CollectorAuditService {
	
	private Logger log = Logger.getLogger(CollectorAuditServiceImpl.class.getCanonicalName());

	public void auditFileIn(final String name, final Date tsStart, final Date tsEnd, final int sizeIn) {
		auditFileIn(name, tsStart, tsEnd, (long)sizeIn);
	}

	public void auditFileIn(final String name, final Date tsStart, final Date tsEnd, final long sizeIn) {
		// Milliseconds are divided by 1000 and cast to int, dropping the fraction, so 1500 ms
		// becomes 1; the discarded size is passed as 0 with an empty reason.
		int startTime = (int)(tsStart.getTime() / 1000);
		int endTime = (int)(tsEnd.getTime() / 1000);
		Nodebase.audit_file_in(name, startTime, endTime, sizeIn, 0, "");
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Binary input file audited: [" + name + " " + tsStart + " " + tsEnd + " " + sizeIn + "]");
		}
	}
}
