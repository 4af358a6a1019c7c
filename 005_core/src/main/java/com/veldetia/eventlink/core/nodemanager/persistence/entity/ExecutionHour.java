/*
 * Maps one row of ER_EXECUTION_HOURS, holding counts of files, records, matched records and bytes
 * for each execution and time slot. The key lives in the embedded ExecutionHourId, whose
 * executionId and timeSlot are mapped by the overrides below. @Proxy(lazy=false) returns loaded
 * instances. The entity carries the same record, match and byte counters as ExecutionFile, but it
 * has no input or file name in its key or columns.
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
@Table(name="ER_EXECUTION_HOURS")
public class ExecutionHour implements Serializable {
	/**
	 * Both key columns are non-null, so each row is unique per execution and time slot.
	 */
	@EmbeddedId
	@AttributeOverrides({
		@AttributeOverride(name="executionId", column=@Column(name="EXECUTIONID", precision=22, scale=0, nullable=false)),
		@AttributeOverride(name="timeSlot", column=@Column(name="TIMESLOT", nullable=false))		
	})
	private ExecutionHourId id;
	
	/**
	 * The counters are primitive longs on non-null columns, so any counter left unset is stored as
	 * 0.
	 */
	@Column(name="TOTALFILES", precision=22, scale=0, nullable=false)
	private long totalFiles;
	
	@Column(name="TOTALRECORDS", precision=22, scale=0, nullable=false)
	private long totalRecords;
	
	@Column(name="RECORDSMATCHED", precision=22, scale=0, nullable=false)
	private long recordsMatched;
	 
	@Column(name="TOTALBYTES", precision=22, scale=0, nullable=false)
	private long totalBytes;


	public ExecutionHourId getId() {
		return id;
	}

	
	public void setId(ExecutionHourId id) {
		this.id = id;
	}

	
	public long getTotalFiles() {
		return totalFiles;
	}

	
	public void setTotalFiles(long total_files) {
		this.totalFiles = total_files;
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

	
	public void setTotalBytes(long total_bytes) {
		this.totalBytes = total_bytes;
	}

}
