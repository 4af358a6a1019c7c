/*
 * Embeddable composite primary key of ExecNodeVO, made of stream version, host and node version.
 * Its equals and hashCode compare by value, so Hibernate and hash sets match keys by content
 * rather than by reference.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Primary key definition for the VO ExecNodeVO
 * 
*/

@SuppressWarnings("serial")
@Embeddable
public class ExecNodeId implements Serializable {
	
	private Long streamVersionId;
	private String host;
	private Long nodeVersionId;
	
	/**
	 * No-argument constructor needed by JPA to create the key before it fills the fields.
	 */
	public ExecNodeId() {
	}
	
	public ExecNodeId(Long streamVersionId, String host, Long nodeVersionId) {
		this.streamVersionId = streamVersionId;
		this.host = host;
		this.nodeVersionId = nodeVersionId;
	}
	
	public Long getStreamVersionId() {
		return streamVersionId;
	}
	public void setStreamVersionId(Long streamVersionId) {
		this.streamVersionId = streamVersionId;
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	
	public Long getNodeVersionId() {
		return nodeVersionId;
	}
	public void setNodeVersionId(Long nodeVersionId) {
		this.nodeVersionId = nodeVersionId;
	}
	
	/**
	 * Only host is null-tolerant here; nodeVersionId and streamVersionId must be set before
	 * hashing, while equals accepts nulls through Objects.equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + nodeVersionId.hashCode();
		result = prime * result + streamVersionId.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExecNodeId other = (ExecNodeId) obj;
		if (host == null) {
			if (other.host != null)
				return false;
		} else if (!host.equals(other.host))
			return false;
		// Objects.equals treats two null ids as equal and compares Long values rather than
		// references.
		if (!Objects.equals(nodeVersionId, other.nodeVersionId))
			return false;
		if (!Objects.equals(streamVersionId, other.streamVersionId))
			return false;
		return true;
	}	
}
