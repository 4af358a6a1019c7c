/*
 * Records one run of a correction rule against a node of a stream: its start time, the storage
 * used, who ran it, from which host, and its state. New runs are built with the full constructor,
 * which starts them in the not-started state. The id stays null until Hibernate inserts the row
 * and assigns a sequence value. Equality and hashing rest on that id alone.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * Entity class for ER_CORRECTION_EXECUTIONS table. The fields of this object describe
 * the execution of a correction rule.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "ER_CORRECTION_EXECUTIONS")
public class CorrectionExecutionsVO implements Serializable {

	/**
	 * The id is a boxed Long so that null can mark a row that has not been inserted yet;
	 * allocationSize = 1 makes each insert draw its own sequence value.
	 */
	@Id
	@SequenceGenerator(name = "ER_EXECUTIONID_GENERATOR", sequenceName = "ER_EXECUTIONID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ER_EXECUTIONID_GENERATOR")
	@Column(name = "EXECUTIONID", precision = 22, scale = 0)
	private Long execId;

	@Column(name = "EXECUTIONTIME", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date execTime;

	@Column(name = "CORRECTIONRULEID", nullable = false, precision = 22, scale = 0)
	private long correctionRuleId;

	@Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)
	private long streamId;

	@Column(name = "STREAMNAME", length = 50, nullable = false)
	private String streamName;

	@Column(name = "NODEID", nullable = false, precision = 22, scale = 0)
	private long nodeId;

	@Column(name = "NODENAME", length = 50, nullable = false)
	private String nodeName;

	@Column(name = "STORAGE", length = 20, nullable = false)
	private String storage;

	@Column(name = "STATE", length = 20, nullable = false)
	private String state;

	@Column(name = "USERNAME", length = 30, nullable = false)
	private String userName;

	@Column(name = "HOST", length = 100, nullable = false)
	private String host;

	public CorrectionExecutionsVO() {
		// Empty constructor for hibernate
	}

	/**
	 * Takes every column except the generated id and the state, which the body fixes to its
	 * starting value.
	 */
	public CorrectionExecutionsVO(Date execTime, long correctionRuleId, long streamId, String streamName, long nodeId, String nodeName, String storage,
			String userName, String host) {

		this.execTime = execTime;
		this.correctionRuleId = correctionRuleId;
		this.streamId = streamId;
		this.streamName = streamName;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.storage = storage;
		this.userName = userName;
		this.host = host;
		// Every run built here starts as not started; later progress has to be written through
		// setState.
		this.state  = CorrectionAction.STATE_NOTSTARTED;		
	}

	/**
	 * @return the unique ID of this entity
	 */
	public Long getExecId() {

		return execId;
	}

	/**
	 * Normally left to the sequence generator; setting it by hand changes this object's equality
	 * and hash.
	 */
	public void setExecId(Long execId) {

		this.execId = execId;
	}

	/**
	 * @return the date and time when the correction started
	 */
	public Date getExecTime() {

		return execTime;
	}

	public void setExecTime(Date execTime) {

		this.execTime = execTime;
	}

	/**
	 * @return the correction rule ID
	 */
	public long getCorrectionRuleId() {

		return correctionRuleId;
	}

	public void setCorrectionRuleId(long correctionRuleId) {

		this.correctionRuleId = correctionRuleId;
	}

	/**
	 * @return the stream ID
	 */
	public long getStreamId() {

		return streamId;
	}

	public void setStreamId(long streamId) {

		this.streamId = streamId;
	}

	/**
	 * @return the stream name
	 */
	public String getStreamName() {

		return streamName;
	}

	public void setStreamName(String streamName) {

		this.streamName = streamName;
	}

	/**
	 * @return the node ID
	 */
	public long getNodeId() {

		return nodeId;
	}

	public void setNodeId(long nodeId) {

		this.nodeId = nodeId;
	}

	/**
	 * @return the node name
	 */
	public String getNodeName() {

		return nodeName;
	}

	public void setNodeName(String nodeName) {

		this.nodeName = nodeName;
	}

	/**
	 * @return the storage used in the action
	 */
	public String getStorage() {

		return storage;
	}

	public void setStorage(String storage) {

		this.storage = storage;
	}

	/**
	 * @return the status of the correction
	 */
	public String getState() {

		return state;
	}

	public void setState(String state) {

		this.state = state;
	}

	/**
	 * @return the username who started the correction
	 */
	public String getUsername() {

		return userName;
	}

	/**
	 * The accessor is named Username while the field is userName. Because the annotations sit on
	 * the fields, Hibernate uses field access, so this naming does not affect the column mapping.
	 */
	public void setUsername(String userName) {

		this.userName = userName;
	}

	/**
	 * @return the host where the correction is started 
	 */
	public String getHost() {

		return host;
	}

	public void setHost(String host) {

		this.host = host;
	}

	@Override
	public String toString() {

		StringBuilder s = new StringBuilder();

		s.append("CorrectionExecutionsVO [execId=");
		s.append(execId);
		s.append(", execTime=");
		s.append(execTime);
		s.append(", correctionRuleId=");
		s.append(correctionRuleId);
		s.append(", streamId=");
		s.append(streamId);
		s.append(", streamName=");
		s.append(streamName);
		s.append(", nodeId=");
		s.append(nodeId);
		s.append(", nodeName=");
		s.append(nodeName);
		s.append(", storage=");
		s.append(storage);
		s.append(", state=");
		s.append(state);
		s.append(", userName=");
		s.append(userName);
		s.append(", host=");
		s.append(host);
		s.append("]");

		return s.toString();
	}

	/**
	 * Only execId contributes. A null id gives 31 * 1 + 0 = 31, and execId 5 gives 31 + 5 = 36, so
	 * every unsaved run shares the same hash.
	 */
	@Override
	public int hashCode() {

		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((execId == null) ? 0 : execId.hashCode());
		return result;
	}

	/**
	 * The exact class is compared, so a subclass instance is never equal to this class even when
	 * the ids match.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CorrectionExecutionsVO other = (CorrectionExecutionsVO) obj;
		// Two runs that both have a null id count as equal, so unsaved runs collapse into one
		// entry in a hash-based set.
		if (execId == null) {
			if (other.execId != null)
				return false;
		} else if (!execId.equals(other.execId))
			return false;
		return true;
	}

}
