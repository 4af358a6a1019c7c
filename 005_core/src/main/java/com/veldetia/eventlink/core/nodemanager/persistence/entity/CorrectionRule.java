/*
 * Maps one row of ER_CORRECTION_RULES: a named, versioned rule with an optional stream, node and
 * storage, plus the user and time of the last change. The id is drawn from a database sequence on
 * insert. Equals and hashCode depend on that id alone, so two rule objects count as the same rule
 * exactly when their ids match. @Proxy(lazy=false) makes Hibernate hand out loaded instances
 * instead of lazy proxies.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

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

@Entity
@Proxy(lazy=false)
@Table(name="ER_CORRECTION_RULES")
public class CorrectionRule implements Serializable {
	/**
	 * allocationSize 1 makes Hibernate fetch one sequence value per inserted rule, which matches a
	 * sequence that increments by one.
	 */
	@Id
	@SequenceGenerator(name="ER_CORRECTIONRULEID_GENERATOR", sequenceName="ER_CORRECTIONRULEID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ER_CORRECTIONRULEID_GENERATOR")
	@Column(name="CORRECTIONRULEID")
	private Long correctionRuleId;
	
	@Column(name="NAME", length=50, nullable=false)
	private String name;
	
	@Column(name="VERSION", nullable=false)
	private int version;
	
	@Column(name="DESCRIPTION", length=200, nullable=true)
	private String description;
	
	/**
	 * A nullable Long, so an unset stream is stored as NULL rather than 0. The same holds for
	 * nodeId.
	 */
	@Column(name="STREAMID", precision = 18, scale = 0, nullable=true)
	private Long streamId;
	
	@Column(name="NODEID", precision = 18, scale = 0, nullable=true)
	private Long nodeId;

	@Column(name="STORAGE", length=20, nullable=true)
	private String storage;
	
	@Column(name="USERNAME", length=30, nullable=false)
	private String username;
	
	/**
	 * Stored as a full timestamp with both date and time. It must be set before insert because the
	 * column is non-null.
	 */
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name="LASTMODIFIED", nullable=false)
	private Date lastModified;


	public Long getCorrectionRuleId() {
		return this.correctionRuleId;
	}

	public void setCorrectionRuleId(Long correctionRuleId) {
		this.correctionRuleId = correctionRuleId;
	}
	
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion(){
		return this.version;
	}
	
	public void setVersion(int version){
		this.version=version;
	}
	
	public String getDescription() {
		return	this.description;
	}

	public void setDescription(String description) {
		this.description=description;
	}
	
	public Long getStreamId() {
		return this.streamId;
	}

	public void setStreamId(Long streamId) {
		this.streamId=streamId;
	}

	public Long getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId=nodeId;
	}

	public String getStorage() {
		return this.storage;
	}

	public void setStorage(String storage) {
		this.storage=storage;
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public void setUsername(String username) {
		this.username=username;
	}
	
	public Date getLastModified() {
		return this.lastModified;
	}
	
	public void setLastModified(Date lastModified) {
		this.lastModified=lastModified;
	}

	@Override
	public String toString() {
		// Appends every field in declaration order, and any null field appears as the text null.
		StringBuilder s = new StringBuilder();
		s.append("CorrectionRulesVO [correctionRuleId=");
		s.append(correctionRuleId);
		s.append(", name=");
		s.append(name);
		s.append(", version=");
		s.append(version);
		s.append(", description=");
		s.append(description);
		s.append(", streamId=");
		s.append(streamId);
		s.append(", nodeId=");
		s.append(nodeId);
		s.append(", storage=");
		s.append(storage);
		s.append(", username=");
		s.append(username);
		s.append(", lastModified=");
		s.append(lastModified);
		s.append("]");
		return s.toString();
	}

	/**
	 * Uses only the id, so a rule's hash changes when the sequence assigns that id. Put rules into
	 * hash-based collections only after they are persisted. A rule with a null id hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result
				+ ((correctionRuleId == null) ? 0 : correctionRuleId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance never equals an instance of a subclass.
		if (getClass() != obj.getClass())
			return false;
		final CorrectionRule other = (CorrectionRule) obj;
		// Two rules that both have a null id, such as two that are not yet persisted, compare
		// equal here.
		if (correctionRuleId == null) {
			if (other.correctionRuleId != null)
				return false;
		} else if (!correctionRuleId.equals(other.correctionRuleId))
			return false;
		return true;
	}
}
