/*
 * Maps one row of EL_REPORTING_COUNTERS to a Hibernate entity keyed by a ReportingCounterId that
 * combines a node id, an out/rejected-store string and an audit timestamp. Ten counter columns and
 * a stream id hang off that key, each one a nullable Long. @Proxy(lazy = false) stops Hibernate
 * from handing out lazy proxies for this class, so references to it load real instances. The class
 * only holds state: it has constructors and plain getters and setters, and no logic of its own.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * ReportingCounter Information group information for audit purpose.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_REPORTING_COUNTERS")
public class ReportingCounter implements Serializable {

	/**
	 * These overrides bind each field of the embedded key to its column, and they take precedence
	 * over any mapping declared inside ReportingCounterId. NODEID's precision and
	 * OUTREJECTEDSTORE's length of 20 are therefore set only here.
	 */
	@EmbeddedId
	@AttributeOverrides(value = { 
			@AttributeOverride(name = "nodeId", column = @Column(name = "NODEID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "outRejectedStore", column = @Column(name = "OUTREJECTEDSTORE", nullable = false, length = 20)),
			@AttributeOverride(name = "auditSlotSystem", column = @Column(name = "AUDITSLOTSYSTEM", nullable = false)) })
	private ReportingCounterId id;

	/**
	 * Each counter is a wrapper Long, so a SQL NULL reads back as null rather than 0. Callers must
	 * null-check before doing arithmetic, because auto-unboxing a null throws
	 * NullPointerException.
	 */
	@Column(name = "RECORDSIN", precision = 22, scale = 0)
	private Long recordsIn;

	@Column(name = "RECORDSOUT", precision = 22, scale = 0)
	private Long recordsOut;

	@Column(name = "FILTERED", precision = 22, scale = 0)
	private Long filtered;

	@Column(name = "REJECTED", precision = 22, scale = 0)
	private Long rejected;

	@Column(name = "REPROCESSEDIN", precision = 22, scale = 0)
	private Long reprocessedIn;

	@Column(name = "CREATED", precision = 22, scale = 0)
	private Long created;

	@Column(name = "DUPLICATED", precision = 22, scale = 0)
	private Long duplicated;

	@Column(name = "STORED", precision = 22, scale = 0)
	private Long stored;

	@Column(name = "RETRIEVED", precision = 22, scale = 0)
	private Long retrieved;

	@Column(name = "REDUCEDINMERGING", precision = 22, scale = 0)
	private Long reducedInMerging;
	
	/**
	 * Here the stream id is a nullable Long, unlike the input and output detail entities, which
	 * declare a primitive non-null long.
	 */
	@Column(name = "STREAMID", precision = 22, scale = 0)
	private Long streamId;


	/**
	 * JPA needs this no-arg constructor to instantiate the entity when it loads rows.
	 */
	public ReportingCounter() {
	}


	/**
	 * Leaves every counter and the stream id null; the columns allow that, so such an entity can
	 * be persisted with only its key.
	 */
	public ReportingCounter(ReportingCounterId id) {
		this.id = id;
	}

	/**
	 * All eleven value arguments are Long, so swapping two of them still compiles and writes each
	 * value into the wrong column without any warning.
	 */
	public ReportingCounter(ReportingCounterId id, Long recordsIn, Long recordsOut, Long filtered, Long rejected,
			Long reprocessedIn, Long created, Long duplicated, Long stored, Long retrieved, Long reducedInMerging, Long streamId) {
		this.id = id;
		this.recordsIn = recordsIn;
		this.recordsOut = recordsOut;
		this.filtered = filtered;
		this.rejected = rejected;
		this.reprocessedIn = reprocessedIn;
		this.created = created;
		this.duplicated = duplicated;
		this.stored = stored;
		this.retrieved = retrieved;
		this.reducedInMerging = reducedInMerging;
		this.streamId = streamId;
	}



	public ReportingCounterId getId() {
		return this.id;
	}

	public void setId(ReportingCounterId id) {
		this.id = id;
	}

	public Long getRecordsIn() {
		return this.recordsIn;
	}

	public void setRecordsIn(Long recordsIn) {
		this.recordsIn = recordsIn;
	}

	public Long getRecordsOut() {
		return this.recordsOut;
	}

	public void setRecordsOut(Long recordsOut) {
		this.recordsOut = recordsOut;
	}

	public Long getFiltered() {
		return this.filtered;
	}

	public void setFiltered(Long filtered) {
		this.filtered = filtered;
	}

	public Long getRejected() {
		return this.rejected;
	}

	public void setRejected(Long rejected) {
		this.rejected = rejected;
	}

	public Long getReprocessedIn() {
		return this.reprocessedIn;
	}

	public void setReprocessedIn(Long reprocessedIn) {
		this.reprocessedIn = reprocessedIn;
	}

	public Long getCreated() {
		return this.created;
	}

	public void setCreated(Long created) {
		this.created = created;
	}

	public Long getDuplicated() {
		return this.duplicated;
	}

	public void setDuplicated(Long duplicated) {
		this.duplicated = duplicated;
	}

	public Long getStored() {
		return this.stored;
	}

	public void setStored(Long stored) {
		this.stored = stored;
	}

	public Long getRetrieved() {
		return this.retrieved;
	}

	public void setRetrieved(Long retrieved) {
		this.retrieved = retrieved;
	}

	public Long getReducedInMerging() {
		return this.reducedInMerging;
	}

	public void setReducedInMerging(Long reducedInMerging) {
		this.reducedInMerging = reducedInMerging;
	}


	public Long getStreamId() {
		return streamId;
	}


	public void setStreamId(Long streamId) {
		this.streamId = streamId;
	}
}
