/*
 * Maps one row of EL_EXEC_DIRNODES as a Hibernate entity with a six-column composite id. It is
 * tied to its owning ExecStreamVO through the STREAMVERSIONID and HOST columns, which it shares
 * with that key. Equality and hashing rest only on the id, so instances can sit in the stream's
 * execDirNodes set. @Proxy(lazy=false) makes Hibernate load real instances rather than proxies.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * VO for table EL_EXEC_DIRNODES, defines directory writers
 * 
 */
@Entity
@Proxy(lazy=false)
@Table(name="EL_EXEC_DIRNODES")
public class ExecDirNodeVO implements Serializable {

	/**
	 * Composite key whose six properties map to the listed columns; STREAMVERSIONID and HOST also
	 * serve as the join columns to the stream, so the id is what actually writes them.
	 */
	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "streamVersionId", column = @Column(name = "STREAMVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
			@AttributeOverride(name = "linkName", column = @Column(name = "LINKNAME", nullable = false, length = 20)),
			@AttributeOverride(name = "writingNodeId", column = @Column(name = "WRITINGNODEID", nullable = false, precision = 20, scale = 0)),			
			@AttributeOverride(name = "linkCopyNumber", column = @Column(name = "LINKCOPYNUMBER", nullable = false)),
			@AttributeOverride(name = "execHost", column = @Column(name = "EXECHOST", nullable = false, length = 100)) })
	private ExecDirNodeId id;
	/**
	 * Read-only join (insertable and updatable false): setting execStream never changes the stored
	 * foreign key, so the id must already hold the same streamVersionId and host as the stream it
	 * refers to.
	 */
	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "STREAMVERSIONID", nullable = false, referencedColumnName = "STREAMVERSIONID", insertable = false, updatable = false) ,
		@JoinColumn(name = "HOST", nullable = false, referencedColumnName = "HOST", insertable = false, updatable = false)
		})
	private ExecStreamVO execStream;
	@Column(name = "DATAROOT", nullable = false, length = 500)
	private String dataRoot;

	public ExecDirNodeVO() {
	}

	/**
	 * Neither the id nor the stream is checked here; if the two disagree, memory keeps the given
	 * stream while the database follows the id.
	 */
	public ExecDirNodeVO(ExecDirNodeId id, ExecStreamVO ExecStreams, String dataRoot) {
		this.id = id;
		this.execStream = ExecStreams;
		this.dataRoot = dataRoot;
	}

	public ExecDirNodeId getId() {
		return this.id;
	}
	
	public void setId(ExecDirNodeId id) {
		this.id = id;
	}

	public ExecStreamVO getExecStream() {
		return this.execStream;
	}

	public void setExecStream(ExecStreamVO ExecStreams) {
		this.execStream = ExecStreams;
	}

	public String getDataRoot() {
		return this.dataRoot;
	}

	public void setDataRoot(String dataRoot) {
		this.dataRoot = dataRoot;
	}

	/**
	 * With a null id the hash is 31 (31*1+0); otherwise it is 31 + id.hashCode(), which keeps it
	 * in step with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		ExecDirNodeVO other = (ExecDirNodeVO) obj;		
    	// Two instances whose ids are both null compare equal, so a HashSet keeps only one of them
    	// until their ids are set.
    	if (getId() == null) {
    		return other.getId() == null;
    	} else if (!getId().equals(other.getId())) {    			
    		return false;          		
    	}		
		return true;
	}
}
