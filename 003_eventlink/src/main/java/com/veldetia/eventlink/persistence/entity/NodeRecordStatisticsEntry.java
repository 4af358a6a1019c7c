/*
 * Records one statistics slot per node, keyed by node id and the slot's GMT time. Each row holds
 * ten record counters plus the slot time in local and system form, each with its offset. The
 * constructor fills the key and the counters, and leaves the local and system times and offsets to
 * the setters. The two named queries sum recordsIn after a given GMT time: one across the matching
 * nodes of one stream, the other for a single node id.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * <b>NODE_RECORD_STATISTICS</b> <br>
 * stores the number of records in/out of a stream node as well as the number of
 * records rejected, created, etc.
 */

@Entity
@Table(name = "EL_NODE_RECORD_STATISTICS")
@NamedQueries({

// Joins the statistics to NodeLog by node id and to StreamLog by stream id. It keeps only nodes
// whose type string has D as its second character, since the underscore matches any one character:
// a type XD1 matches and DX1 does not. The CASE turns the null that SUM yields over no rows into
// 0L, so a stream with nothing after ?1 gives 0.
@NamedQuery(name = "NodeRecordStatisticsEntry.getStreamRecordsInAfterTime", query = "select case when sum(n1.recordsIn) is null then 0L else sum(n1.recordsIn) end from "
		+ " NodeRecordStatisticsEntry n1, "
		+ " NodeLog nl, "
		+ " StreamLog sl "
		+ " where n1.id.gmtTime > ?1"
		+ " and n1.id.nodeId = nl.nodeId"
		+ " and nl.streamLog.streamId = sl.streamId"
		+ " and sl.streamId = ?2"
		+ " and nl.type like '_D%'"),
		@NamedQuery(name = "NodeRecordStatisticsEntry.getNodeRecordsInAfterTime", query = "select case when sum(n1.recordsIn) is null then 0L else sum(n1.recordsIn) end from "
				+ " NodeRecordStatisticsEntry n1 "
				+ " where n1.id.gmtTime > ?1"
				+ " and n1.id.nodeId = ?2") })
public class NodeRecordStatisticsEntry {

	@EmbeddedId
	private NodeRecordStatisticsEntryPK id;

	// Each counter is non-null with precision 9. With no explicit name, each maps to a column
	// named after its field under the provider's default naming.
	@Column(nullable = false, precision = 9)
	private long created;

	@Column(nullable = false, precision = 9)
	private long duplicated;

	@Column(nullable = false, precision = 9)
	private long filtered;

	@Column(nullable = false, precision = 9)
	private long recordsIn;

	@Column(nullable = false, precision = 9)
	private long recordsOut;

	@Column(nullable = false, precision = 9)
	private long reducedInMerging;

	@Column(nullable = false, precision = 9)
	private long rejected;

	@Column(nullable = false, precision = 9)
	private long reprocessedIn;

	@Column(nullable = false, precision = 9)
	private long retrieved;

	@Column(nullable = false, precision = 9)
	private long stored;

	// The local and system slot time columns are declared non-null, yet the full constructor
	// leaves both null, so set them before persisting.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATISTICSSLOTLOCAL", nullable = false)
	private Date localTime;

	// Offset stored beside the local slot time with precision 4. It is primitive, so it defaults
	// to 0 if never set.
	@Column(name = "STATISTICSSLOTLOCALTZ", nullable = false, precision = 4)
	private long localTzOffset;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATISTICSSLOTSYSTEM", nullable = false)
	private Date systemTime;

	@Column(name = "STATISTICSSLOTSYSTEMTZ", nullable = false, precision = 4)
	private long systemTzOffset;

	// Package-private no-argument constructor for the JPA provider.
	NodeRecordStatisticsEntry() {
	}

	// All ten counters are long and are ordered differently from the fields, so swapped arguments
	// still compile. For example, the arguments 10, 8, 2 after the slot time set recordsIn 10,
	// recordsOut 8 and rejected 2.
	public NodeRecordStatisticsEntry(NodeId nodeId, Date timeSlotGmtTime, long recordsin, long recordsout,
			long rejected, long reprocessedin, long created, long duplicated, long retrieved, long filtered,
			long stored, long reducedinmerging) {
		this.id = new NodeRecordStatisticsEntryPK(nodeId, timeSlotGmtTime);

		this.recordsIn = recordsin;
		this.recordsOut = recordsout;
		this.rejected = rejected;
		this.reprocessedIn = reprocessedin;
		this.created = created;
		this.duplicated = duplicated;
		this.retrieved = retrieved;
		this.filtered = filtered;
		this.stored = stored;
		this.reducedInMerging = reducedinmerging;

	}

	public NodeRecordStatisticsEntryPK getId() {
		return id;
	}

	public void setId(NodeRecordStatisticsEntryPK id) {
		this.id = id;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getDuplicated() {
		return duplicated;
	}

	public void setDuplicated(long duplicated) {
		this.duplicated = duplicated;
	}

	public long getFiltered() {
		return filtered;
	}

	public void setFiltered(long filtered) {
		this.filtered = filtered;
	}

	public long getRecordsIn() {
		return recordsIn;
	}

	public void setRecordsIn(long recordsin) {
		this.recordsIn = recordsin;
	}

	public long getRecordsOut() {
		return recordsOut;
	}

	public void setRecordsOut(long recordsout) {
		this.recordsOut = recordsout;
	}

	public long getReducedInMerging() {
		return reducedInMerging;
	}

	public void setReducedInMerging(long reducedinmerging) {
		this.reducedInMerging = reducedinmerging;
	}

	public long getRejected() {
		return rejected;
	}

	public void setRejected(long rejected) {
		this.rejected = rejected;
	}

	public long getReprocessedIn() {
		return reprocessedIn;
	}

	public void setReprocessedIn(long reprocessedin) {
		this.reprocessedIn = reprocessedin;
	}

	public long getRetrieved() {
		return retrieved;
	}

	public void setRetrieved(long retrieved) {
		this.retrieved = retrieved;
	}

	public Date getLocalTime() {
		return localTime;
	}

	public void setLocalTime(Date statisticsslotlocal) {
		this.localTime = statisticsslotlocal;
	}

	public long getLocalTzOffset() {
		return localTzOffset;
	}

	public void setLocalTzOffset(long statisticsslotlocaltz) {
		this.localTzOffset = statisticsslotlocaltz;
	}

	public Date getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(Date statisticsslotsystem) {
		this.systemTime = statisticsslotsystem;
	}

	public long getSystemTzOffset() {
		return systemTzOffset;
	}

	public void setSystemTzOffset(long statisticsslotsystemtz) {
		this.systemTzOffset = statisticsslotsystemtz;
	}

	public long getStored() {
		return stored;
	}

	public void setStored(long stored) {
		this.stored = stored;
	}
}// NodeRecordStatisticsEntry
