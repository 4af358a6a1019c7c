/*
 * Per-node, per-timeslot audit totals. The three-argument constructor seeds a total from one audit
 * counters row, and add folds further totals in. Equality and hashing look only at the node and
 * the slot, so two instances for the same node and slot compare equal whatever their counts.
 * toString lists the ten counts, one per line.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

import com.veldetia.eventlink.core.common.dblib.DBDate;

public class DBAuditStats {
	public long nodeID;
	public DBDate timeslot;
	public long in;
	public long out;
	public long rejected;
	public long reprocessedin;
	public long created;
	public long duplicated;
	public long retrieved;
	public long filtered;
	public long stored;
	public long reducedinmerging;

	public DBAuditStats() {
	}

	/**
	 * Copies only in, out and rejected; the remaining counts stay zero. Example: in 10, out 8,
	 * rejected 2 with reprocessedIn 0 gives 10/8/2, but with reprocessedIn 3 rejected stays 0.
	 */
	public DBAuditStats(long nodeID, DBDate slot, DBAuditCounters c) {
		this.nodeID = nodeID;
		this.timeslot = slot;
		in += c.in;
		out += c.out;
		if (c.reprocessedIn==0) {
			rejected += c.rejected;
		} else {
			rejected += 0;
		}
	}
	
	/**
	 * Sums only in, out and rejected; the other counts on this object are left unchanged.
	 */
	public void add(DBAuditStats a) {
		in += a.in;
		out += a.out;
		rejected += a.rejected;
	}
	
	@Override
	public int hashCode() {
		// Hashes on nodeID alone, which stays consistent with equals because equal objects always
		// share a nodeID.
		return new Long(nodeID).hashCode();
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("In: " + this.in + "\n");
		buf.append("Out: " + this.out + "\n");
		buf.append("ReprocessedIn: " + this.reprocessedin + "\n");
		buf.append("Created: " + this.created + "\n");
		buf.append("Duplicated: " + this.duplicated + "\n");
		buf.append("Retrieved: " + this.retrieved + "\n");
		buf.append("Rejected: " + this.rejected + "\n");
		buf.append("Filtered: " + this.filtered + "\n");
		buf.append("Stored: " + this.stored + "\n");
		buf.append("ReducedInMerging: " + this.reducedinmerging + "\n");
		return buf.toString();
	}
	@Override
	public boolean equals(Object obj) {
		// Expects a DBAuditStats argument, and this object's timeslot must be non-null for the
		// comparison to run.
		DBAuditStats other = (DBAuditStats)obj;
		if (this.nodeID==other.nodeID && this.timeslot.equals(other.timeslot)) {
			return true;
		}
		return false;
	}
}
