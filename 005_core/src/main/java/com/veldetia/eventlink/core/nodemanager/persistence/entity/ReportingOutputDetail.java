/*
 * Maps EL_REPORTING_OUTPUT_DETAILS: one row per output, keyed by output id, with distribution
 * start and end timestamps, byte and record counts, a file name and a stream id. It has the same
 * shape as ReportingInputDetail on the output side. The difference is that the destination id may
 * be null and is left out of the full constructor. Numeric fields are primitive longs, so an unset
 * value is stored as 0.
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

@Entity
@Proxy(lazy = false)
@Table(name = "EL_REPORTING_OUTPUT_DETAILS")
public class ReportingOutputDetail implements Serializable {

	/**
	 * No generator is declared, so the caller assigns the output id before persisting. The
	 * 200-character length is the same one the in/out mapping uses for output ids.
	 */
	@Id
	@Column(name = "OUTPUTID", unique = true, nullable = false, length = 200)
	private String outputId;

	/**
	 * This is the only non-key column here without nullable = false. The full constructor leaves
	 * it null, so setDestinationId is the only way to fill it.
	 */
	@Column(name = "DESTINATIONID", length = 30)
	private String destinationId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DISTRIBUTIONSTART", nullable = false)
	private Date distributionStart;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DISTRIBUTIONEND", nullable = false)
	private Date distributionEnd;

	/**
	 * Precision and scale only shape the column definition; on the Java side these counts are
	 * primitive longs that default to 0.
	 */
	@Column(name = "BYTESOUT", nullable = false, precision = 20, scale = 0)
	private long bytesOut;

	@Column(name = "STREAMRECORDSOUT", nullable = false, precision = 20, scale = 0)
	private long streamRecordsOut;

	@Column(name = "FILENAME", nullable = false, length = 500)
	private String fileName;
	
	/**
	 * The stream id uses the same precision of 22 as the STREAMID column in ReportingCounter, but
	 * here it is a non-null primitive.
	 */
	@Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)
	private long streamId;

	/**
	 * JPA needs this no-arg constructor to instantiate the entity when it loads rows.
	 */
	public ReportingOutputDetail() {
	}

	/**
	 * Takes seven values; destinationId is not among them, so it stays null until it is set
	 * separately.
	 */
	public ReportingOutputDetail(String outputId, Date distributionStart, Date distributionEnd, long bytesOut,
			long streamRecordsOut, String fileName, long streamId) {
		this.outputId = outputId;
		this.distributionStart = distributionStart;
		this.distributionEnd = distributionEnd;
		this.bytesOut = bytesOut;
		this.streamRecordsOut = streamRecordsOut;
		this.fileName = fileName;
		this.streamId = streamId;
	}

	public String getOutputId() {
		return this.outputId;
	}

	public void setOutputId(String outputId) {
		this.outputId = outputId;
	}

	public String getDestinationId() {
		return this.destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public Date getDistributionStart() {
		return this.distributionStart;
	}

	public void setDistributionStart(Date distributionStart) {
		this.distributionStart = distributionStart;
	}

	public Date getDistributionEnd() {
		return this.distributionEnd;
	}

	public void setDistributionEnd(Date distributionEnd) {
		this.distributionEnd = distributionEnd;
	}

	public long getBytesOut() {
		return this.bytesOut;
	}

	public void setBytesOut(long bytesOut) {
		this.bytesOut = bytesOut;
	}

	public long getStreamRecordsOut() {
		return this.streamRecordsOut;
	}

	public void setStreamRecordsOut(long streamRecordsOut) {
		this.streamRecordsOut = streamRecordsOut;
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
