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

import org.hibernate.annotations.Proxy;

/**
 * One row per configuration version, keyed by a sequence value; loaded eagerly rather than through
 * a lazy proxy.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_CONFIGURATIONS")
public class ConfigurationVO implements Serializable {

	/**
	 * Database sequence based unique id for the configuration version
	 */
	@Id
	@SequenceGenerator(name = "EL_CFGVERSIONID_GENERATOR", sequenceName = "EL_CFGVERSIONID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_CFGVERSIONID_GENERATOR")
	@Column(name = "CFGVERSIONID", precision = 22, scale = 0)
	private long cfgVersionId;

	/**
	 * The configuration name, version numbers, user name and modification time are all required
	 * columns.
	 */
	@Column(name = "CFGNAME", length = 50, nullable = false)
	private String cfgName;

	/**
	 * Precision 3 limits the stored major, minor and defect numbers to three digits.
	 */
	@Column(name = "CFGVERSIONMAJOR", precision = 3, nullable = false)
	private int cfgVersionMajor;

	@Column(name = "CFGVERSIONMINOR", precision = 3, nullable = false)
	private int cfgVersionMinor;

	@Column(name = "CFGVERSIONDEFECT", precision = 3, nullable = false)
	private int cfgVersionDefect;

	@Column(name = "CFGVERSIONPATCH", length = 1000, nullable = true)
	private String cfgVersionPatch;

	@Column(name = "DESCRIPTION", length = 2000, nullable = true)
	private String description;

	@Column(name = "USERNAME", length = 30, nullable = false)
	private String userName;

	@Column(name = "MODIFICATIONTIME", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date modificationTime;

	@Column(name = "APPNAME", length = 50, nullable = true)
	private String appName;

	/**
	 * Application version parts are wrapper types because the columns are nullable; unboxing them
	 * into int throws when they are null.
	 */
	@Column(name = "APPVERSIONMAJOR", precision = 3, nullable = true)
	private Integer appVersionMajor;

	@Column(name = "APPVERSIONMINOR", precision = 3, nullable = true)
	private Integer appVersionMinor;

	@Column(name = "APPVERSIONDEFECT", precision = 3, nullable = true)
	private Integer appVersionDefect;

	/**
	 * The boolean is stored in a single character column, so the mapping of true and false to
	 * characters must match the existing rows.
	 */
	@Column(name = "APPVERSIONEXACT", nullable = false, columnDefinition = "CHAR(1)")
	private boolean appVersionExact;

	@Column(name = "NODETYPE", length = 16, nullable = false)
	private String nodeType;

	@Column(name = "NODEFLAGS", length = 16, nullable = false)
	private String nodeFlags;

	/**
	 * Stored as a one-character string.
	 */
	@Column(name = "SCALABILITY", length = 1, nullable = false)
	private String scalability;

	@Column(name = "SCALABILITYHASHFIELDS", length = 200, nullable = true)
	private String scalabilityHashFields;

	@Column(name = "NODEBASE", length = 30, nullable = true)
	private String nodeBase;

	/**
	 * All four collections join on CFGVERSIONID in the child tables. Without a mappedBy, this side
	 * owns the foreign key column.
	 */
	@OneToMany
	@JoinColumn(name = "CFGVERSIONID")
	private Set<ConfigurationFileVO> configurationFiles;

	@OneToMany
	@JoinColumn(name = "CFGVERSIONID")
	private Set<ConfigurationAuditKeyVO> auditKeys;

	@OneToMany
	@JoinColumn(name = "CFGVERSIONID")
	private Set<StorageVO> storages;

	@OneToMany
	@JoinColumn(name = "CFGVERSIONID")
	private Set<ConfigurationMessageVO> messages;

	public ConfigurationVO() {

	}

	/**
	 * Formats major.minor.defect, adding "_patch" only when a patch text is present; for example
	 * 2, 1, 0 with patch "a" gives "2.1.0_a", and with no patch "2.1.0". An empty patch string
	 * still adds a trailing underscore.
	 */
	public String getVersion() {

		if (cfgVersionPatch == null) {
			return cfgVersionMajor + "." + cfgVersionMinor + "." + cfgVersionDefect;
		} else {
			return cfgVersionMajor + "." + cfgVersionMinor + "." + cfgVersionDefect + "_" + cfgVersionPatch;
		}
	}

	/**
	 * Stays 0 until the sequence assigns an id on persist, because the field is a primitive long.
	 */
	public long getCfgVersionId() {

		return cfgVersionId;
	}

	public String getCfgName() {

		return cfgName;
	}

	public int getCfgVersionMajor() {

		return cfgVersionMajor;
	}

	public int getCfgVersionMinor() {

		return cfgVersionMinor;
	}

	public int getCfgVersionDefect() {

		return cfgVersionDefect;
	}

	public String getCfgVersionPatch() {

		return cfgVersionPatch;
	}

	public String getDescription() {

		return description;
	}

	public String getUserName() {

		return userName;
	}

	public Date getModificationTime() {

		return modificationTime;
	}

	public String getAppName() {

		return appName;
	}

	public Integer getAppVersionMajor() {

		return appVersionMajor;
	}

	public Integer getAppVersionMinor() {

		return appVersionMinor;
	}

	public Integer getAppVersionDefect() {

		return appVersionDefect;
	}

	public boolean isAppVersionExact() {

		return appVersionExact;
	}

	public String getNodeType() {

		return nodeType;
	}

	public String getNodeFlags() {

		return nodeFlags;
	}

	public String getScalability() {

		return scalability;
	}

	public String getScalabilityHashFields() {

		return scalabilityHashFields;
	}

	public String getNodeBase() {

		return nodeBase;
	}

	/**
	 * These getters return the live sets without copying, so changes made by a caller modify the
	 * entity's state.
	 */
	public Set<ConfigurationFileVO> getConfigurationFiles() {

		return configurationFiles;
	}

	public Set<ConfigurationAuditKeyVO> getAuditKeys() {

		return auditKeys;
	}

	public Set<StorageVO> getStorages() {

		return storages;
	}

	public Set<ConfigurationMessageVO> getMessages() {

		return messages;
	}

	/**
	 * Set the configuration version ID.
	 * @param cfgVersionId the configuration version ID
	 */
	public void setCfgVersionId(long cfgVersionId) {

		this.cfgVersionId = cfgVersionId;
	}

	/**
	 * Set the configuration name.
	 * @param cfgName the configuration name
	 */
	public void setCfgName(String cfgName) {

		this.cfgName = cfgName;
	}

	/**
	 * Set the configuration version major number.
	 * @param cfgVersionMajor the configuration version major number
	 */
	public void setCfgVersionMajor(int cfgVersionMajor) {

		this.cfgVersionMajor = cfgVersionMajor;
	}

	/**
	 * Set the configuration version minor number.
	 * @param cfgVersionMinor the configuration version minor number
	 */
	public void setCfgVersionMinor(int cfgVersionMinor) {

		this.cfgVersionMinor = cfgVersionMinor;
	}

	/**
	 * Set the configuration version defect number.
	 * @param cfgVersionDefect the configuration version defect number
	 */
	public void setCfgVersionDefect(int cfgVersionDefect) {

		this.cfgVersionDefect = cfgVersionDefect;
	}

	/**
	 * Set the configuration version patch text.
	 * @param cfgVersionPatch the configuration version patch text
	 */
	public void setCfgVersionPatch(String cfgVersionPatch) {

		this.cfgVersionPatch = cfgVersionPatch;
	}

	/**
	 * Set the configuration description.
	 * @param description the configuration description
	 */
	public void setDescription(String description) {

		this.description = description;
	}

	/**
	 * Set the username of the user who made the modification.
	 * @param userName the username of the user who made the modification
	 */
	public void setUserName(String userName) {

		this.userName = userName;
	}

	/**
	 * Set the modification time.
	 * @param modificationTime the modification time
	 */
	public void setModificationTime(Date modificationTime) {

		this.modificationTime = modificationTime;
	}

	/**
	 * Set the application name.
	 * @param appName the application name
	 */
	public void setAppName(String appName) {

		this.appName = appName;
	}

	/**
	 * Set the application version major number.
	 * @param appVersionMajor the application version major number
	 */
	public void setAppVersionMajor(Integer appVersionMajor) {

		this.appVersionMajor = appVersionMajor;
	}

	/**
	 * Set the application version minor number.
	 * @param appVersionMinor the application version minor number
	 */
	public void setAppVersionMinor(Integer appVersionMinor) {

		this.appVersionMinor = appVersionMinor;
	}

	/**
	 * Set the application version defect number.
	 * @param appVersionDefect the application version defect number
	 */
	public void setAppVersionDefect(Integer appVersionDefect) {

		this.appVersionDefect = appVersionDefect;
	}

	/**
	 * Set whether the application version must be exact.
	 * @param appVersionExact whether the application version must be exact
	 */
	public void setAppVersionExact(boolean appVersionExact) {

		this.appVersionExact = appVersionExact;
	}

	/**
	 * Set the node type this configuration is created for.
	 * @param nodeType the node type this configuration is created for
	 */
	public void setNodeType(String nodeType) {

		this.nodeType = nodeType;
	}

	/**
	 * Set the node flags this configuration supports.
	 * @param nodeFlags the node flags this configuration supports
	 */
	public void setNodeFlags(String nodeFlags) {

		this.nodeFlags = nodeFlags;
	}

	/**
	 * Set the scalability characteristic of the node this configuration is created for.
	 * @param scalability the scalability characteristic of the node this configuration is created for
	 */
	public void setScalability(String scalability) {

		this.scalability = scalability;
	}

	/**
	 * Set the scalability hash fields of the node this configuration is created for.
	 * @param scalabilityHashFields the scalability hash fields of the node this configuration is created for
	 */
	public void setScalabilityHashFields(String scalabilityHashFields) {

		this.scalabilityHashFields = scalabilityHashFields;
	}

	/**
	 * Set the node base used by the configuration for creating node names
	 * @param nodeBase the node base
	 */
	public void setNodeBase(String nodeBase) {

		this.nodeBase = nodeBase;
	}

	/**
	 * Set the configuration files of this configuration.
	 * @param configurationFiles the configuration files of this configuration
	 */
	public void setConfigurationFiles(Set<ConfigurationFileVO> configurationFiles) {

		this.configurationFiles = configurationFiles;
	}

	/**
	 * Set the configuration audit keys of this configuration.
	 * @param auditKeys the configuration audit keys of this configuration
	 */
	public void setAuditKeys(Set<ConfigurationAuditKeyVO> auditKeys) {

		this.auditKeys = auditKeys;
	}

	/**
	 * Set the storages of this configuration.
	 * @param storages the storages of this configuration
	 */
	public void setStorages(Set<StorageVO> storages) {

		this.storages = storages;
	}

	/**
	 * Set the messages of this configuration.
	 * @param messages the messages of this configuration
	 */
	public void setMessages(Set<ConfigurationMessageVO> messages) {

		this.messages = messages;
	}

}
