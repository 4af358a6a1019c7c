/*
 * Entity for one version of an application. It holds a sequence-generated appVersionId, the name,
 * major, minor and defect numbers with an optional patch string, node details, the user and time
 * of the last change, and a description. Three one-to-many sets link the files, audit keys and
 * messages stored in other tables under the same APPVERSIONID. The setters store values and
 * references directly and validate nothing.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_APPLICATIONS")
public class ApplicationVO implements Serializable {

	/**
	 * appVersionId is drawn from EL_APPVERSIONID_SEQ. allocationSize 1 makes each insert fetch the
	 * next sequence value instead of reserving a block. Because the field is a primitive long, an
	 * unsaved instance holds 0 rather than null.
	 */
	@Id
	@SequenceGenerator(name = "EL_APPVERSIONID_GENERATOR", sequenceName = "EL_APPVERSIONID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_APPVERSIONID_GENERATOR")
	@Column(name = "APPVERSIONID", precision = 22, scale = 0)
	private long appVersionId;

	@Column(name = "APPNAME", nullable = false, length = 50)
	private String appName;

	/**
	 * The version numbers are three required integer columns; only the patch text next to them may
	 * be null.
	 */
	@Column(name = "APPVERSIONMAJOR", nullable = false)
	private int appVersionMajor;

	@Column(name = "APPVERSIONMINOR", nullable = false)
	private int appVersionMinor;

	@Column(name = "APPVERSIONDEFECT", nullable = false)
	private int appVersionDefect;

	@Column(name = "APPVERSIONPATCH", nullable = true, length = 1000)
	private String appVersionPatch;

	/**
	 * Node type is required and limited to 16 characters. The setters accept any string, so the
	 * length and NOT NULL limits come only from the mapping and the database.
	 */
	@Column(name = "NODETYPE", nullable = false, length = 16)
	private String nodeType;

	@Column(name = "USERNAME", nullable = false, length = 30)
	private String userName;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Column(name = "MODIFICATIONTIME", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date modificationTime;

	@Column(name = "NODEBASE", nullable = false, length = 30)
	private String nodeBase;

	@Column(name = "DESCRIPTION", nullable = true, length = 2000)
	private String description;

	/**
	 * JoinColumn names APPVERSIONID in the file table, so the set holds each file row whose key's
	 * appVersionId equals this entity's id. Without mappedBy, this side owns the link.
	 */
	@OneToMany
	@JoinColumn(name = "APPVERSIONID")
	private Set<ApplicationFileVO> applicationFiles;
	
	/**
	 * Audit keys and messages join the same way, through APPVERSIONID in their own tables.
	 */
	@OneToMany
	@JoinColumn(name = "APPVERSIONID")
	private Set<ApplicationAuditKeyVO> auditKeys;
	
	@OneToMany
	@JoinColumn(name = "APPVERSIONID")
	private Set<ApplicationMessageVO> messages;

	public long getAppVersionId() {
		return this.appVersionId;
	}

	public String getAppName() {
		return this.appName;
	}

	public int getAppVersionMajor() {
		return this.appVersionMajor;
	}

	public int getAppVersionMinor() {
		return this.appVersionMinor;
	}

	public int getAppVersionDefect() {
		return this.appVersionDefect;
	}

	public String getAppVersionPatch() {
		return this.appVersionPatch;
	}

	public String getNodeType() {
		return this.nodeType;
	}

	public String getUserName() {
		return this.userName;
	}

	public Date getModificationTime() {
		return this.modificationTime;
	}

	public String getNodeBase() {
		return nodeBase;
	}

	public String getDescription() {
		return description;
	}

	public Set<ApplicationFileVO> getApplicationFiles() {
		return applicationFiles;
	}

	@Fetch(FetchMode.JOIN)
	public Set<ApplicationAuditKeyVO> getAuditKeys() {
		return auditKeys;
	}
	
	@Fetch(FetchMode.JOIN)
	public Set<ApplicationMessageVO> getMessages() {
		return messages;
	}

	public void setAppVersionId(long appVersionId) {
		this.appVersionId = appVersionId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersionMajor(int appVersionMajor) {
		this.appVersionMajor = appVersionMajor;
	}

	public void setAppVersionMinor(int appVersionMinor) {
		this.appVersionMinor = appVersionMinor;
	}

	public void setAppVersionDefect(int appVersionDefect) {
		this.appVersionDefect = appVersionDefect;
	}

	public void setAppVersionPatch(String appVersionPatch) {
		this.appVersionPatch = appVersionPatch;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setModificationTime(Date modificationTime) {
		this.modificationTime = modificationTime;
	}

	public void setNodeBase(String nodeBase) {
		this.nodeBase = nodeBase;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Stores the caller's set itself, so later changes the caller makes to it show up here.
	 */
	public void setApplicationFiles(Set<ApplicationFileVO> applicationFiles) {
		this.applicationFiles = applicationFiles;
	}

	public void setAuditKeys(Set<ApplicationAuditKeyVO> auditKeys) {
		this.auditKeys = auditKeys;
	}
	
	public void setMessages(Set<ApplicationMessageVO> messages) {
		this.messages = messages;
	}

}
