/*
 * Maps a row of EL_EXEC_NODES: one node of a stream execution on a host, keyed by stream version,
 * host and node version. It points back to its ExecStreamVO through the STREAMVERSIONID and HOST
 * key columns and owns a cascaded set of ExecNodeSettingVO rows. The mapping annotations sit on
 * fields, so Hibernate reads and writes the fields directly and the getExecStreams/setExecStreams
 * names do not affect the mapping.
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
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * VO for table EL_EXEC_NODES, defines nodes 
 * 
 */
@Entity
@Proxy(lazy=false)
@Table(name="EL_EXEC_NODES")
public class ExecNodeVO implements Serializable {

	/**
	 * Key columns; STREAMVERSIONID and HOST double as the join to the stream, so the key carries
	 * the foreign key value.
	 */
	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "streamVersionId", column = @Column(name = "STREAMVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
			@AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0)) })
	private ExecNodeId id;
	/**
	 * Read-only join: the stored link comes from the id, and setExecStreams changes only the
	 * in-memory reference.
	 */
	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "STREAMVERSIONID", nullable = false, referencedColumnName = "STREAMVERSIONID", insertable = false, updatable = false) ,
		@JoinColumn(name = "HOST", nullable = false, referencedColumnName = "HOST", insertable = false, updatable = false)
		})	
	private ExecStreamVO execStream;
	/**
	 * Nullable status and execution id, which the two-argument constructor leaves unset.
	 */
	@Column(name = "STATUS", length = 10)
	private String status;
	@Column(name = "NODEEXECID", precision = 22, scale = 0)
	private Long nodeExecId;
	/**
	 * The ExecNodeSettingVO side owns this relation through its execNode field. Cascade ALL
	 * persists, merges and deletes the settings together with this node, but a setting's link is
	 * stored only if that setting points to this node.
	 */
	@OneToMany(cascade=CascadeType.ALL, mappedBy = "execNode")
	private Set<ExecNodeSettingVO> execNodeSettings = new HashSet<ExecNodeSettingVO>(0);

	public ExecNodeVO() {
	}

	public ExecNodeVO(ExecNodeId id, ExecStreamVO ExecStreams) {
		this.id = id;
		this.execStream = ExecStreams;
	}

	/**
	 * The given set replaces the default empty set as passed; passing null leaves the collection
	 * null.
	 */
	public ExecNodeVO(ExecNodeId id, ExecStreamVO ExecStreams, String status,
			Long nodeExecId,
			Set<ExecNodeSettingVO> ExecNodeSettings) {
		this.id = id;
		this.execStream = ExecStreams;
		this.status = status;
		this.nodeExecId = nodeExecId;
		this.execNodeSettings = ExecNodeSettings;
	}

	public ExecNodeId getId() {
		return this.id;
	}

	public void setId(ExecNodeId id) {
		this.id = id;
	}

	public ExecStreamVO getExecStreams() {
		return this.execStream;
	}

	public void setExecStreams(ExecStreamVO ExecStreams) {
		this.execStream = ExecStreams;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getNodeExecId() {
		return this.nodeExecId;
	}

	public void setNodeExecId(Long nodeExecId) {
		this.nodeExecId = nodeExecId;
	}
	
	public Set<ExecNodeSettingVO> getExecNodeSettings() {
		return this.execNodeSettings;
	}

	public void setExecNodeSettings(Set<ExecNodeSettingVO> ExecNodeSettings) {
		this.execNodeSettings = ExecNodeSettings;
	}
	
	/**
	 * The hash depends only on id, which matches equals; a null id gives 961 (31*31).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		ExecNodeVO other = (ExecNodeVO) obj;
    	// Two nodes with null ids are equal, so unsaved nodes without ids collapse to one entry in
    	// a set.
    	if (getId() == null) {
    		return other.getId() == null;
    	} else if (!getId().equals(other.getId())) {    			
    		return false;          		
    	}
		return true;
	}
}
