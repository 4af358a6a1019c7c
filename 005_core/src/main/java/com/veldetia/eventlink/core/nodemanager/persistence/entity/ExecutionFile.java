/*
 * Maps one row of ER_EXECUTION_FILES. For each execution, time slot and input, it records the name
 * of the file read and its record, matched-record and byte counts. The three key parts live in the
 * embedded ExecutionFileId and are mapped to columns by the overrides below. @Proxy(lazy=false)
 * returns loaded instances.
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

@Entity
@Proxy(lazy=false)
@Table(name="ER_EXECUTION_FILES")
public class ExecutionFile implements Serializable {
	/**
	 * The overrides make all three key columns non-null. TIMESLOT keeps the timestamp mapping
	 * declared on ExecutionFileId.timeSlot.
	 */
	@EmbeddedId
	@AttributeOverrides({
		@AttributeOverride(name="executionId", column=@Column(name="EXECUTIONID", precision=22, scale=0, nullable=false)),
		@AttributeOverride(name="timeSlot", column=@Column(name="TIMESLOT", nullable=false)),
		@AttributeOverride(name="inputId", column=@Column(name="INPUTID", length=200, nullable=false))
	})
	private ExecutionFileId id;
	
	@Column(name="FILENAME", length=500, nullable=false)
	private String filename;
	
	/**
	 * The counters are primitive longs on non-null columns, so a new instance stores 0 for any
	 * counter that is not set.
	 */
	@Column(name="TOTALRECORDS", precision=22, scale=0, nullable=false)
	private long totalRecords;
	
	@Column(name="RECORDSMATCHED", precision=22, scale=0, nullable=false)
	private long recordsMatched;
	
	@Column(name="TOTALBYTES", precision=22, scale=0, nullable=false)
	private long totalBytes;

	
	public ExecutionFileId getId() {
		return id;
	}

	
	public void setId(ExecutionFileId id) {
		this.id = id;
	}

	
	public String getFilename() {
		return filename;
	}

	
	public void setFilename(String filename) {
		this.filename = filename;
	}

	
	public long getTotalRecords() {
		return totalRecords;
	}

	
	public void setTotalRecords(long totalRecords) {
		this.totalRecords = totalRecords;
	}

	
	public long getRecordsMatched() {
		return recordsMatched;
	}

	
	public void setRecordsMatched(long recordsMatched) {
		this.recordsMatched = recordsMatched;
	}

	
	public long getTotalBytes() {
		return totalBytes;
	}

	
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

}
