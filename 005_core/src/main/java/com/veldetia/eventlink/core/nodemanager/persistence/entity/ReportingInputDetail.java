/*
 * Maps EL_REPORTING_INPUT_DETAILS: one row per input, keyed by its input id, holding a source id,
 * collection start and end timestamps, byte and record counts, a file name and a stream id. Every
 * column is declared non-null, and the numeric fields are primitive longs, so an unset count
 * persists as 0 rather than null. The input id column has the same 200-character length that
 * ReportingInoutMapping and ReportingDiscarded use for input ids.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * ReportingInputDetail Building Input group information for audit purpose.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_REPORTING_INPUT_DETAILS")
public class ReportingInputDetail implements Serializable {

	/**
	 * No generator is declared, so the caller must assign the id before persisting.
	 */
	@Id
	@Column(name = "INPUTID", unique = true, nullable = false, length = 200)
	private String inputId;

	@Column(name = "SOURCEID", nullable = false, length = 30)
	private String sourceId;

	/**
	 * TIMESTAMP stores the date and the time of day for both collection bounds.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COLLECTIONSTART", nullable = false)
	private Date collectionStart;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COLLECTIONEND", nullable = false)
	private Date collectionEnd;

	/**
	 * Because these are primitive longs, an unset byte or record count is 0 rather than null.
	 */
	@Column(name = "BYTESIN", nullable = false)
	private long bytesIn;

	@Column(name = "STREAMRECORDSIN", nullable = false)
	private long streamRecordsIn;

	@Column(name = "FILENAME", nullable = false, length = 500)
	private String fileName;
	
	@Column(name = "STREAMID", nullable = false)
	private long streamId;
	

	/**
	 * JPA needs this no-arg constructor to instantiate the entity when it loads rows.
	 */
	public ReportingInputDetail() {
	}

	/**
	 * Sets all eight columns. sourceId, fileName and both dates are passed as references, but
	 * their columns are declared non-null.
	 */
	public ReportingInputDetail(String inputId, String sourceId, Date collectionStart, Date collectionEnd, long bytesIn,
			long streamRecordsIn, String fileName, long streamId) {
		this.inputId = inputId;
		this.sourceId = sourceId;
		this.collectionStart = collectionStart;
		this.collectionEnd = collectionEnd;
		this.bytesIn = bytesIn;
		this.streamRecordsIn = streamRecordsIn;
		this.fileName = fileName;
		this.streamId = streamId;
	}

	public String getInputId() {
		return this.inputId;
	}

	public void setInputId(String inputId) {
		this.inputId = inputId;
	}

	public String getSourceId() {
		return this.sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public Date getCollectionStart() {
		return this.collectionStart;
	}

	public void setCollectionStart(Date collectionStart) {
		this.collectionStart = collectionStart;
	}

	public Date getCollectionEnd() {
		return this.collectionEnd;
	}

	public void setCollectionEnd(Date collectionEnd) {
		this.collectionEnd = collectionEnd;
	}

	public long getBytesIn() {
		return this.bytesIn;
	}

	public void setBytesIn(long bytesIn) {
		this.bytesIn = bytesIn;
	}

	public long getStreamRecordsIn() {
		return this.streamRecordsIn;
	}

	public void setStreamRecordsIn(long streamRecordsIn) {
		this.streamRecordsIn = streamRecordsIn;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getStreamId() {
		return streamId;
	}

	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}
	
	

}
