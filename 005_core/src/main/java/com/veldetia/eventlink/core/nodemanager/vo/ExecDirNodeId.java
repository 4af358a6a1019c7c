package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Serializable class for representing the intersection of Streams and Nodes in an ExecDir
 * subtree. Used as an embedded primary key.
 * 
 */
@Embeddable
public class ExecDirNodeId implements Serializable {

	/**
	 * Together these six fields form the key. Column mappings come from the owning entity's
	 * overrides.
	 */
	private Long streamVersionId;

	private String host;

	private String linkName;

	private Long writingNodeId;

	private int linkCopyNumber;

	private String execHost;

	/**
	 * Leaves streamVersionId and writingNodeId null, so hashCode throws until both have been set.
	 */
	public ExecDirNodeId() {
		// Attributes will be set later by Hibernate
	}

	/**
	 * A constructor for initializing all attributes of the class.
	 * 
	 * @param streamVersionId the ID of the associated stream version
	 * @param host the host name
	 * @param linkName the name of the link
	 * @param writingNodeId the ID of the writing node
	 * @param linkCopyNumber the link copy number
	 * @param execHost the hostname referenced in the EXECDIR name
	 */
	public ExecDirNodeId(Long streamVersionId, String host, String linkName, Long writingNodeId, int linkCopyNumber, String execHost) {

		this.streamVersionId = streamVersionId;
		this.host = host;
		this.linkName = linkName;
		this.writingNodeId = writingNodeId;
		this.linkCopyNumber = linkCopyNumber;
		this.execHost = execHost;
	}

	/**
	 * @return the streamVersionId
	 */
	public Long getStreamVersionId() {
		return streamVersionId;
	}

	/**
	 * @param streamVersionId the streamVersionId to set
	 */
	public void setStreamVersionId(Long streamVersionId) {
		this.streamVersionId = streamVersionId;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the linkName
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * @param linkName the linkName to set
	 */
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	/**
	 * @return the writingNodeId
	 */
	public Long getWritingNodeId() {
		return writingNodeId;
	}

	/**
	 * @param writingNodeId the writingNodeId to set
	 */
	public void setWritingNodeId(Long writingNodeId) {
		this.writingNodeId = writingNodeId;
	}

	/**
	 * @return the linkCopyNumber
	 */
	public int getLinkCopyNumber() {
		return linkCopyNumber;
	}

	/**
	 * @param linkCopyNumber the linkCopyNumber to set
	 */
	public void setLinkCopyNumber(int linkCopyNumber) {
		this.linkCopyNumber = linkCopyNumber;
	}

	/**
	 * @return the execHost
	 */
	public String getExecHost() {
		return execHost;
	}

	/**
	 * @param execHost the execHost to set
	 */
	public void setExecHost(String execHost) {
		this.execHost = execHost;
	}

	/*
	 * Following methods are required for using this POJO class as a part of a primary
	 * key.
	 */

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result + ((execHost == null) ? 0 : execHost.hashCode());
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + linkCopyNumber;
		result = prime * result + ((linkName == null) ? 0 : linkName.hashCode());
		result = prime * result + streamVersionId.hashCode();
		result = prime * result + writingNodeId.hashCode();
		return result;
	}

	/**
	 * Compares all six key fields; a null equals only a null in the same field.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExecDirNodeId other = (ExecDirNodeId) obj;
		if (execHost == null) {
			if (other.execHost != null)
				return false;
		} else if (!execHost.equals(other.execHost))
			return false;
		if (host == null) {
			if (other.host != null)
				return false;
		} else if (!host.equals(other.host))
			return false;
		if (linkCopyNumber != other.linkCopyNumber)
			return false;
		if (linkName == null) {
			if (other.linkName != null)
				return false;
		} else if (!linkName.equals(other.linkName))
			return false;
		if (streamVersionId == null) {
			if (other.streamVersionId != null)
				return false;
		} else if (!streamVersionId.equals(other.streamVersionId))
			return false;
		if (writingNodeId == null) {
			if (other.writingNodeId != null)
				return false;
		} else if (!writingNodeId.equals(other.writingNodeId))
			return false;
		return true;
	}

}
