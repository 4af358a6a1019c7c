/*
 * Maps one row of EL_NODE_RECORD_STATISTICS, keyed by a node id and a GMT statistics slot in
 * NodeRecordStatisticId, so a node has at most one row per slot. A row carries ten non-null
 * integer record counters, plus the same slot as a local and a system timestamp, each with an int
 * zone column. Instances are filled through the full constructor or the setters and persisted by
 * Hibernate with field access, so the field values are what gets written. The class does no
 * arithmetic on its values and keeps whatever it is given.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * Lazy proxies are off, so a fetch by id returns this class fully loaded rather than a proxy.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_NODE_RECORD_STATISTICS")
public class NodeRecordStatistic implements Serializable {

	@EmbeddedId
	@AttributeOverrides({
			// These overrides give the column definitions of both key parts in this entity's
			// table. The node id is a whole number of up to 22 digits, held in a long, and the
			// slot is a timestamp.
			@AttributeOverride(name = "nodeId", column = @Column(name = "NODEID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "statisticsSlotGMT", column = @Column(name = "STATISTICSSLOTGMT", nullable = false)) })
	private NodeRecordStatisticId id;
	/**
	 * The ten counters from here to rejected are Java ints, so each value must fit between
	 * -2147483648 and 2147483647.
	 */
	@Column(name = "REPROCESSEDIN", nullable = false)
	private int reprocessedIn;
	@Column(name = "CREATED", nullable = false)
	private int created;
	@Column(name = "DUPLICATED", nullable = false)
	private int duplicated;
	@Column(name = "RETRIEVED", nullable = false)
	private int retrieved;
	@Column(name = "RECORDSIN", nullable = false)
	private int recordsIn;
	@Column(name = "RECORDSOUT", nullable = false)
	private int recordsOut;
	@Column(name = "FILTERED", nullable = false)
	private int filtered;
	@Column(name = "STORED", nullable = false)
	private int stored;
	@Column(name = "REDUCEDINMERGING", nullable = false)
	private int reducedInMerging;
	@Column(name = "REJECTED", nullable = false)
	private int rejected;
	/**
	 * TIMESTAMP keeps the slot's time of day as well as its date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATISTICSSLOTLOCAL", nullable = false)
	private Date statisticsSlotLocal;
	/**
	 * With field access the persistent attribute takes the field's spelling,
	 * statisticsSlotlocalTZ. Queries that name this attribute must use that spelling, not the
	 * accessor names.
	 */
	@Column(name = "STATISTICSSLOTLOCALTZ", nullable = false)
	private int statisticsSlotlocalTZ;
	/**
	 * The system slot time is stored as given. Nothing here derives it from the local or the GMT
	 * value.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATISTICSSLOTSYSTEM", nullable = false)
	private Date statisticsSlotSystem;
	@Column(name = "STATISTICSSLOTSYSTEMTZ", nullable = false)
	private int statisticsSlotSystemTZ;

	public NodeRecordStatistic() {
	}

	/**
	 * Takes fifteen arguments in the order of the field declarations, ten of them consecutive
	 * ints. Swapping two counters still compiles and silently stores each value in the wrong
	 * column. The Date arguments are kept as references, not copies.
	 */
	public NodeRecordStatistic(NodeRecordStatisticId id, int reprocessedIn, int created, int duplicated, int retrieved,
			int recordsIn, int recordsOut, int filtered, int stored, int reducedInMerging, int rejected,
			Date statisticsSlotLocal, int statisticsSlotlocalTZ, Date statisticsSlotSystem, int statisticsSlotSystemTZ) {
		this.id = id;
		this.reprocessedIn = reprocessedIn;
		this.created = created;
		this.duplicated = duplicated;
		this.retrieved = retrieved;
		this.recordsIn = recordsIn;
		this.recordsOut = recordsOut;
		this.filtered = filtered;
		this.stored = stored;
		this.reducedInMerging = reducedInMerging;
		this.rejected = rejected;
		this.statisticsSlotLocal = statisticsSlotLocal;
		this.statisticsSlotlocalTZ = statisticsSlotlocalTZ;
		this.statisticsSlotSystem = statisticsSlotSystem;
		this.statisticsSlotSystemTZ = statisticsSlotSystemTZ;
	}

	public NodeRecordStatisticId getId() {
		return this.id;
	}

	public void setId(NodeRecordStatisticId id) {
		this.id = id;
	}

	public int getReprocessedIn() {
		return this.reprocessedIn;
	}

	public void setReprocessedIn(int reprocessedIn) {
		this.reprocessedIn = reprocessedIn;
	}

	public int getCreated() {
		return this.created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getDuplicated() {
		return this.duplicated;
	}

	public void setDuplicated(int duplicated) {
		this.duplicated = duplicated;
	}

	public int getRetrieved() {
		return this.retrieved;
	}

	public void setRetrieved(int retrieved) {
		this.retrieved = retrieved;
	}

	public int getRecordsIn() {
		return this.recordsIn;
	}

	public void setRecordsIn(int recordsIn) {
		this.recordsIn = recordsIn;
	}

	public int getRecordsOut() {
		return this.recordsOut;
	}

	public void setRecordsOut(int recordsOut) {
		this.recordsOut = recordsOut;
	}

	public int getFiltered() {
		return this.filtered;
	}

	public void setFiltered(int filtered) {
		this.filtered = filtered;
	}

	public int getStored() {
		return this.stored;
	}

	public void setStored(int stored) {
		this.stored = stored;
	}

	public int getReducedInMerging() {
		return this.reducedInMerging;
	}

	public void setReducedInMerging(int reducedInMerging) {
		this.reducedInMerging = reducedInMerging;
	}

	public int getRejected() {
		return this.rejected;
	}

	public void setRejected(int rejected) {
		this.rejected = rejected;
	}

	public Date getStatisticsSlotLocal() {
		return this.statisticsSlotLocal;
	}

	public void setStatisticsSlotLocal(Date statisticsSlotLocal) {
		this.statisticsSlotLocal = statisticsSlotLocal;
	}

	public int getStatisticsSlotLocalTZ() {
		return this.statisticsSlotlocalTZ;
	}

	public void setStatisticsSlotLocalTZ(int statisticsSlotlocalTZ) {
		this.statisticsSlotlocalTZ = statisticsSlotlocalTZ;
	}

	public Date getStatisticsSlotSystem() {
		return this.statisticsSlotSystem;
	}

	public void setStatisticsSlotSystem(Date statisticsSlotSystem) {
		this.statisticsSlotSystem = statisticsSlotSystem;
	}

	public int getStatisticsSlotSystemTZ() {
		return this.statisticsSlotSystemTZ;
	}

	public void setStatisticsSlotSystemTz(int statisticsSlotSystemTZ) {
		this.statisticsSlotSystemTZ = statisticsSlotSystemTZ;
	}

}
