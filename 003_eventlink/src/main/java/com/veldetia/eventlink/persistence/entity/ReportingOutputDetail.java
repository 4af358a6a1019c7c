/*
 * Maps one row of EL_REPORTING_OUTPUT_DETAILS: an output identified by a string id, with its
 * destination, distribution window, byte and record counts, file name and stream id. The full
 * constructor sets every column, and setters allow later changes. getEntityId returns outputId,
 * the @Id value.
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
@Table(name = "EL_REPORTING_OUTPUT_DETAILS")
public class ReportingOutputDetail extends AbstractEntity {

	@Id
	@Column(name="OUTPUTID", unique = true, nullable= false, length = 200)
	private String outputId;

	/**
	 * The only column here not marked nullable = false, so destinationId may be null.
	 */
	@Column(name="DESTINATIONID", length = 30)
	private String destinationId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DISTRIBUTIONSTART", nullable= false)
	private java.util.Date distributionStart;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DISTRIBUTIONEND", nullable= false)
	private java.util.Date distributionEnd;

	/**
	 * precision 20 and scale 0 describe a whole-number column of up to 20 digits, enough for any
	 * long value, which has at most 19 digits.
	 */
	@Column(name="BYTESOUT", nullable= false, precision= 20, scale= 0)
	private long bytesOut;

	@Column(name="STREAMRECORDSOUT", nullable= false, precision= 20, scale= 0)
	private long streamRecordsOut;

	@Column(name="FILENAME", nullable= false, length = 500)
	private String fileName;

	/**
	 * precision 22 is wider than a long can fill, so any long stream id fits.
	 */
	@Column(name="STREAMID", nullable= false, precision= 22, scale= 0)
	private long streamId;

	/**
	 * Public no-arg constructor for JPA. The NOT NULL string and date columns must be set before
	 * persisting.
	 */
	public ReportingOutputDetail() {}

	/**
	 * bytesOut and streamRecordsOut are adjacent longs, so swapping them still compiles; callers
	 * must keep this argument order.
	 */
	public ReportingOutputDetail(String outputId, String destinationId, Date distributionStart, Date distributionEnd, 
			long bytesOut, long streamRecordsOut, String fileName, long streamId) {
		this.outputId = outputId;
		this.destinationId = destinationId;
		this.distributionStart = distributionStart;
		this.distributionEnd = distributionEnd;
		this.bytesOut = bytesOut;
		this.streamRecordsOut = streamRecordsOut;
		this.fileName = fileName;
		this.streamId = streamId;
	}

	/**
	 * Returns outputId, the string primary key.
	 */
	@Override
	protected Serializable getEntityId() {
		return outputId;
	}

	public String getOutputId() {
		return outputId;
	}

	public void setOutputId(String outputId) {
		this.outputId = outputId;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public Date getDistributionStart() {
		return distributionStart;
	}

	public void setDistributionStart(Date distributionStart) {
		this.distributionStart = distributionStart;
	}

	public Date getDistributionEnd() {
		return distributionEnd;
	}

	public void setDistributionEnd(Date distributionEnd) {
		this.distributionEnd = distributionEnd;
	}

	public long getBytesOut() {
		return bytesOut;
	}

	public void setBytesOut(long bytesOut) {
		this.bytesOut = bytesOut;
	}

	public long getStreamRecordsOut() {
		return streamRecordsOut;
	}

	public void setStreamRecordsOut(long streamRecordsOut) {
		this.streamRecordsOut = streamRecordsOut;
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
}
