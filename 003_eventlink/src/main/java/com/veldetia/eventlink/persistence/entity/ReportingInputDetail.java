/*
 * Maps one row of EL_REPORTING_INPUT_DETAILS: an input identified by a string id, with its source,
 * collection window, byte and record counts, file name and stream id. The full constructor sets
 * every column. Setters allow each column to change later. getEntityId returns inputId, the same
 * value mapped as @Id.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "EL_REPORTING_INPUT_DETAILS")
public class ReportingInputDetail extends AbstractEntity {

	/**
	 * String primary key of up to 200 characters. Changing it with setInputId after the entity is
	 * managed alters its identity, which JPA does not allow.
	 */
	@Id
	@Column(name = "INPUTID", unique = true, nullable = false, length = 200)
	private String inputId;

	@Column(name = "SOURCEID", nullable = false, length = 30)
	private String sourceId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COLLECTIONSTART", nullable = false)
	private Date collectionStart;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COLLECTIONEND", nullable = false)
	private Date collectionEnd;

	/**
	 * Counts use primitive long, matching their NOT NULL columns; a no-arg instance holds 0 here.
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
	 * Public no-arg constructor for JPA. Every column is declared nullable = false, so the string
	 * and date fields must be set before persisting, or the insert breaks the NOT NULL
	 * constraints.
	 */
	public ReportingInputDetail() {
	}

	/**
	 * bytesIn and streamRecordsIn are adjacent longs, so swapping them still compiles; callers
	 * must keep this argument order.
	 */
	public ReportingInputDetail(String inputId, String sourceId, Date collectionStart, Date collectionEnd, long bytesIn, long streamRecordsIn, String fileName, long streamId) {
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
		return inputId;
	}

	public void setInputId(String inputId) {
		this.inputId = inputId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public Date getCollectionStart() {
		return collectionStart;
	}

	public void setCollectionStart(Date collectionStart) {
		this.collectionStart = collectionStart;
	}

	public Date getCollectionEnd() {
		return collectionEnd;
	}

	public void setCollectionEnd(Date collectionEnd) {
		this.collectionEnd = collectionEnd;
	}

	public long getBytesIn() {
		return bytesIn;
	}

	public void setBytesIn(long bytesIn) {
		this.bytesIn = bytesIn;
	}

	public long getStreamRecordsIn() {
		return streamRecordsIn;
	}

	public void setStreamRecordsIn(long streamRecordsIn) {
		this.streamRecordsIn = streamRecordsIn;
	}

	public String getFileName() {
		return fileName;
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

	@Override
	protected Serializable getEntityId() {
		return inputId;
	}
}
