/*
 * Maps EL_EXEC_STREAMS: one execution of a stream version on a host, keyed by both values. It is
 * the parent of the ExecDirNodeVO and ExecNodeVO rows that share those key columns, and it
 * cascades every persistence operation to them. Equality is Object identity, since equals and
 * hashCode are not overridden.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * VO for table EL_EXEC_STREAMS, defines the executions for a stream
 * 
 */
@Entity
@Proxy(lazy=false)
@Table(name = "EL_EXEC_STREAMS")
public class ExecStreamVO implements Serializable {

	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "streamVersionId", column = @Column(name = "STREAMVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)) })
	private ExecStreamId id;
	/**
	 * Hibernate's NumericBooleanType stores this boolean as 1 or 0 in a CHAR(1) column.
	 */
	@Type(type="org.hibernate.type.NumericBooleanType")
	@Column(name = "ACTIVEVERSION", nullable = false, columnDefinition="CHAR(1)")
	private boolean activeVersion;
	/**
	 * The children own the link through their execStream field, whose join is read-only. A child
	 * is linked only if its own id holds this stream's streamVersionId and host. Cascade ALL also
	 * removes the children when the stream is deleted.
	 */
	@OneToMany(cascade=CascadeType.ALL, mappedBy = "execStream")
	private Set<ExecDirNodeVO> execDirNodes = new HashSet<ExecDirNodeVO>(0);
	@OneToMany(cascade=CascadeType.ALL, mappedBy = "execStream")
	private Set<ExecNodeVO> execNodes = new HashSet<ExecNodeVO>(0);

	public ExecStreamVO() {
	}

	public ExecStreamVO(ExecStreamId id, boolean activeVersion) {
		this.id = id;
		this.activeVersion = activeVersion;
	}

	/**
	 * Both sets are stored as passed; null arguments replace the empty defaults.
	 */
	public ExecStreamVO(ExecStreamId id, boolean activeVersion,
			Set<ExecDirNodeVO> execDirNodes,
			Set<ExecNodeVO> ExecNodes) {
		this.id = id;
		this.activeVersion = activeVersion;
		this.execDirNodes = execDirNodes;
		this.execNodes = ExecNodes;
	}

	public ExecStreamId getId() {
		return this.id;
	}

	public void setId(ExecStreamId id) {
		this.id = id;
	}

	public boolean isActiveVersion() {
		return this.activeVersion;
	}

	public void setActiveVersion(boolean activeVersion) {
		this.activeVersion = activeVersion;
	}

	public Set<ExecDirNodeVO> getExecDirNodes() {
		return this.execDirNodes;
	}

	public void setExecDirNodes(Set<ExecDirNodeVO> execDirNodes) {
		this.execDirNodes = execDirNodes;
	}

	public Set<ExecNodeVO> getExecNodes() {
		return this.execNodes;
	}

	public void setExecNodes(Set<ExecNodeVO> ExecNodes) {
		this.execNodes = ExecNodes;
	}	
}
