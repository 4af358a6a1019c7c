/*
 * Keeps one row per node with the raw bytes of its last active parameter file, the stream version
 * that file belongs to, and when and by whom it was changed. Unlike NodeLog, it does not extend
 * AbstractEntity, and its id is a plain long.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * <b>NODE_PARAM_FILE</b> <br>
 * stores the last active parameter file of the node stream node.
 **/
@Entity
@Table(name = "EL_NODE_PARAM_FILE")
public class NodeParamFile {

	@Id
	@Column(name = "NODEID")
	private long nodeId;

	/**
	 * Loaded together with the row rather than lazily. The getter and setter hand over the same
	 * array, so changing the array after getParamFile alters the entity's state.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "PARAMFILE", nullable = false)
	private byte[] paramFile;

	/**
	 * Primitive, so an unset version reads as 0 rather than null.
	 */
	@Column(name = "ACTIVESTREAMVERSIONID")
	private long activeStreamVersionId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "MODIFICATIONTIME")
	private Date modificationTime;

	@Column(name = "USERNAME", length = 255)
	private String username;

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public byte[] getParamFile() {
		return paramFile;
	}

	public void setParamFile(byte[] paramFile) {
		this.paramFile = paramFile;
	}

	public long getActiveStreamVersionId() {
		return activeStreamVersionId;
	}

	public void setActiveStreamVersionId(long activeStreamVersionId) {
		this.activeStreamVersionId = activeStreamVersionId;
	}

	public Date getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(Date modificationTime) {
		this.modificationTime = modificationTime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
