package com.veldetia.eventlink.core.nodemanager.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_NODES database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name = "EL_NODES")
public class NodeVO {

	/**
	 * The version id comes from a sequence one value at a time, so each saved NodeVO is a separate
	 * version row, while nodeId stays the same across versions.
	 */
	@Id // Primary Key
	@SequenceGenerator(name = "EL_NODEVERSIONID_GENERATOR", sequenceName = "EL_NODEVERSIONID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_NODEVERSIONID_GENERATOR")
	@Column(name = "NODEVERSIONID", unique = true, nullable = false, precision = 22, scale = 0)
	private long nodeVersionId;

	// fields

	@ManyToOne
	@Fetch(FetchMode.JOIN)
	@JoinColumn(name = "APPVERSIONID")
	private ApplicationVO application;

	/**
	 * Fetched eagerly by join, like the application, because the node base, library paths, audit
	 * keys and messages are all read through it.
	 */
	@ManyToOne
	@Fetch(FetchMode.JOIN)
	@JoinColumn(name = "CFGVERSIONID")
	private ConfigurationVO configuration;

	// streamVersion
	@ManyToOne
	@JoinColumn(name = "STREAMVERSIONID", nullable = false)
	private StreamVersionVO streamVersion;

	/**
	 * Not unique in this table; several version rows can share one node id.
	 */
	@Column(name = "NODEID", nullable = false, precision = 22, scale = 0)
	private long nodeId;

	@Column(name = "NAME", nullable = false, length = 50)
	private String name;

	@Column(name = "HOST", length = 100)
	private String host;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "SOURCEID", length = 30)
	private String sourceId;

	@Column(name = "DESTINATIONID", length = 30)
	private String destinationId;

	@Column(name = "USERNAME", nullable = false, length = 30)
	private String userName;

	/**
	 * Stores both date and time and is required on every save.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "MODIFICATIONTIME", nullable = false, length = 7)
	private Date modificationTime;

	@Column(name = "NODETYPE", nullable = false, length = 16)
	private String nodeType;

	@Column(name = "NODEFLAGS", nullable = false, length = 16)
	private String nodeFlags;

	@Column(name = "SCALABILITY", length = 1)
	private String scalability;

	@Column(name = "SCALABILITYHASHFIELDS", length = 200)
	private String scalabilityHashFields;

	/**
	 * Optional; null means no remote node id is set.
	 */
	@Column(name = "REMOTENODEID")
	private Integer remoteNodeId;

	// libs in nodes

	@ManyToMany
	@JoinTable(name = "EL_LIBS_IN_NODES", joinColumns = @JoinColumn(name = "NODEVERSIONID", nullable = false), inverseJoinColumns = @JoinColumn(name = "LIBVERSIONID", nullable = false))
	private Set<LibraryVO> libraries;

	// nodeLinks

	@OneToMany
	@JoinColumn(name = "NODEVERSIONID")
	private Set<NodeLinkVO> nodeLinks;

	// nodeParams

	@OneToMany
	@JoinColumn(name = "NODEVERSIONID")
	private Set<NodeParamVO> nodeParams;

	/**
	 * Gets the node base.
	 *
	 * @return Node base.
	 */
	public String getNodeBase() {
		// The configuration's node base takes priority, and the application's node base is used
		// only when the configuration has none. If both are absent, or there is no application,
		// the result is null.
		if (getConfiguration() != null && getConfiguration().getNodeBase() != null)
			return getConfiguration().getNodeBase();
		if (getApplication() == null)
			return null;
		return getApplication().getNodeBase();
	}

	/**
	 * Gets the library paths.
	 *
	 * @return Library paths.
	 */
	public List<String> getLibraryPaths() {
		// A new list is passed in, so the result holds only this node's entries.
		List<String> pathEntries = new ArrayList<String>();
		return getLibraryPaths(pathEntries);
	}

	/**
	 * Gets the library paths from a list.
	 *
	 * @param pathEntries Library paths from a list.
	 * @return A path entry.
	 */
	public List<String> getLibraryPaths(List<String> pathEntries) {
		// Paths are added in this order: configuration files, then application files, then library
		// files. Duplicates are kept, and entries already in the list stay first.
		if (getConfiguration() != null) {
			for (ConfigurationFileVO fileVO : getConfiguration().getConfigurationFiles()) {
				if (fileVO.isLibPath())
					pathEntries.add(fileVO.getId().getFilePath());
			}
		}
		if (getApplication() != null) {
			for (ApplicationFileVO fileVO : getApplication().getApplicationFiles()) {
				if (fileVO.isLibPath())
					pathEntries.add(fileVO.getId().getFilePath());
			}
		}

		// The libraries set must not be null; an empty set adds nothing.
		for (LibraryVO library : getLibraries()) {
			for (LibraryFileVO fileVO : library.getLibraryFiles()) {
				if (fileVO.isLibPath())
					pathEntries.add(fileVO.getId().getFilePath());
			}
		}
		return pathEntries;
	}

	/**
	 * Gets the perl5 library paths.
	 *
	 * @return Perl5 library paths.
	 */
	public List<String> getPerl5libPaths() {
		// A new list is passed in, so the result holds only this node's entries.
		List<String> pathEntries = new ArrayList<String>();
		return getPerl5libPaths(pathEntries);
	}

	/**
	 * Gets the perl5 library paths from a list.
	 *
	 * @param pathEntries Perl5 library paths from a list.
	 * @return A path entry.
	 */
	public List<String> getPerl5libPaths(List<String> pathEntries) {

		// Uses the same source order as the library paths, but skips a path that is already in the
		// list, including paths the caller passed in. For example, if both the configuration and a
		// library list "/x", "/x" appears once, in the configuration's position. The contains
		// check scans the whole list, so the cost grows with the square of the list size.
		if (getConfiguration() != null) {
			for (ConfigurationFileVO fileVO : getConfiguration().getConfigurationFiles()) {
				if (fileVO.isPerlPath() && !pathEntries.contains(fileVO.getId().getFilePath()))
					pathEntries.add(fileVO.getId().getFilePath());
			}
		}
		if (getApplication() != null) {
			for (ApplicationFileVO fileVO : getApplication().getApplicationFiles()) {
				if (fileVO.isPerlPath() && !pathEntries.contains(fileVO.getId().getFilePath()))
					pathEntries.add(fileVO.getId().getFilePath());
			}
		}

		for (LibraryVO library : getLibraries()) {
			for (LibraryFileVO fileVO : library.getLibraryFiles()) {
				if (fileVO.isPerlPath() && !pathEntries.contains(fileVO.getId().getFilePath()))
					pathEntries.add(fileVO.getId().getFilePath());
			}
		}
		return pathEntries;
	}

	/**
	 * Gets audit keys.
	 *
	 * @return Audit keys.
	 */
	public List<String> getAuditKeys() {
		// Keys come from the configuration, then the application, then each library. Duplicates
		// are kept, and the libraries set must not be null.
		List<String> auditKeys = new ArrayList<String>();
		if (getConfiguration() != null) {
			for (ConfigurationAuditKeyVO auditKeyVO : getConfiguration().getAuditKeys())
				auditKeys.add(auditKeyVO.getId().getAuditKey());
		}
		if (getApplication() != null) {
			for (ApplicationAuditKeyVO auditKeyVO : getApplication().getAuditKeys())
				auditKeys.add(auditKeyVO.getApplicationAuditKeyId().getAuditKey());
		}
		for (LibraryVO library : getLibraries()) {
			for (LibraryAuditKeyVO auditKeyVO : library.getAuditKeys())
				auditKeys.add(auditKeyVO.getLibraryAuditKeyId().getAuditKey());
		}
		return auditKeys;
	}

	/**
	 * Gets messages.
	 *
	 * @return Messages.
	 */
	public List<String> getMessages() {
		// Each message is added as the text its toString returns, in the order configuration,
		// application, then libraries. Duplicates are kept.
		List<String> messages = new ArrayList<String>();
		if (getConfiguration() != null) {
			for (ConfigurationMessageVO messageVO : getConfiguration().getMessages())
				messages.add(messageVO.toString());
		}
		if (getApplication() != null) {
			for (ApplicationMessageVO messageVO : getApplication().getMessages())
				messages.add(messageVO.toString());
		}
		for (LibraryVO library : getLibraries()) {
			for (LibraryMessageVO messageVO : library.getMessages())
				messages.add(messageVO.toString());
		}
		return messages;
	}

	/**
	 * Gets Node Version ID.
	 *
	 * @return Node Version ID.
	 */
	public long getNodeVersionId() {
		return nodeVersionId;
	}

	/**
	 * Gets Node ID.
	 *
	 * @return Node ID.
	 */
	public long getNodeId() {
		return nodeId;
	}

	/**
	 * Gets Node Name.
	 *
	 * @return Node Name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the Node Host.
	 *
	 * @return Node Host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Gets the Node Description.
	 *
	 * @return Node Description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets the Node Source ID.
	 *
	 * @return Node Source ID.
	 */
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Gets Node Destination ID.
	 *
	 * @return Node Destination ID.
	 */
	public String getDestinationId() {
		return destinationId;
	}

	/**
	 * Gets the Node User Name.
	 *
	 * @return Node User Name.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Gets the Node Modification Time.
	 *
	 * @return Node Modification Time.
	 */
	public Date getModificationTime() {
		return modificationTime;
	}

	/**
	 * Gets the Node Type.
	 *
	 * @return Node Type.
	 */
	public String getNodeType() {
		return nodeType;
	}

	/**
	 * Gets the Node Flags.
	 *
	 * @return Node Flags.
	 */
	public String getNodeFlags() {
		return nodeFlags;
	}

	/**
	 * Gets the Node use of Scalability.
	 *
	 * @return Node use of Scalability.
	 */
	public String getScalability() {
		return scalability;
	}

	/**
	 * Gets the Node Scalability Hash Fields.
	 *
	 * @return Node Scalability Hash Fields.
	 */
	public String getScalabilityHashFields() {
		return scalabilityHashFields;
	}

	/**
	 * Gets the Remote Node ID.
	 *
	 * @return Remote Node ID.
	 */
	public Integer getRemoteNodeId() {
		return remoteNodeId;
	}

	/**
	 * Gets the Library.
	 *
	 * @return Library.
	 */
	public Set<LibraryVO> getLibraries() {
		return libraries;
	}

	/**
	 * Gets the Node Links.
	 *
	 * @return Node Links.
	 */
	public Set<NodeLinkVO> getNodeLinks() {
		return nodeLinks;
	}

	/**
	 * Gets the Node Parameters.
	 *
	 * @return Node Parameters.
	 */
	public Set<NodeParamVO> getNodeParams() {
		return nodeParams;
	}

	/**
	 * Sets Node Version ID.
	 *
	 * @param nodeVersionId Node Version ID.
	 */
	public void setNodeVersionId(long nodeVersionId) {
		this.nodeVersionId = nodeVersionId;
	}

	/**
	 * Sets Node ID.
	 *
	 * @param nodeId Node ID.
	 */
	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * Sets Node Name.
	 *
	 * @param name Node Name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the Node Host.
	 *
	 * @param host Node Host.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Sets the Node Description.
	 *
	 * @param description Node Description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the Node Source ID.
	 *
	 * @param sourceId Node Source ID.
	 */
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Sets the Node Destination ID.
	 *
	 * @param destinationId Node Destination ID.
	 */
	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	/**
	 * Sets the Node User Name.
	 *
	 * @param userName Node User Name.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Sets the Node Modification Time.
	 *
	 * @param modificationTime Node Modification Time.
	 */
	public void setModificationTime(Date modificationTime) {
		this.modificationTime = modificationTime;
	}

	/**
	 * Sets the Node Type.
	 *
	 * @param nodeType Node Type.
	 */
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * Sets the Node Flags.
	 *
	 * @param nodeFlags Node Flags.
	 */
	public void setNodeFlags(String nodeFlags) {
		this.nodeFlags = nodeFlags;
	}

	/**
	 * Sets the Node Scalability.
	 *
	 * @param scalability Node Scalability.
	 */
	public void setScalability(String scalability) {
		this.scalability = scalability;
	}

	/**
	 * Sets the Node Scalability Hash Fields.
	 *
	 * @param scalabilityHashFields Node Scalability Hash Fields.
	 */
	public void setScalabilityHashFields(String scalabilityHashFields) {
		this.scalabilityHashFields = scalabilityHashFields;
	}

	/**
	 * Sets the Remote Node ID.
	 *
	 * @param remoteNodeId Remote Node ID.
	 */
	public void setRemoteNodeId(Integer remoteNodeId) {
		this.remoteNodeId = remoteNodeId;
	}

	/**
	 * Sets the Library.
	 *
	 * @param libraries Library.
	 */
	public void setLibraries(Set<LibraryVO> libraries) {
		this.libraries = libraries;
	}

	/**
	 * Sets the Node Links.
	 *
	 * @param nodeLinks Node Links.
	 */
	public void setNodeLinks(Set<NodeLinkVO> nodeLinks) {
		this.nodeLinks = nodeLinks;
	}

	/**
	 * Sets the Node Parameters.
	 *
	 * @param nodeParams Node Parameters.
	 */
	public void setNodeParams(Set<NodeParamVO> nodeParams) {
		this.nodeParams = nodeParams;
	}

	/**
	 * Gets the Stream Version.
	 *
	 * @return Stream Version.
     */
	public StreamVersionVO getStreamVersion() {
		return streamVersion;
	}

	/**
	 * Sets the Stream Version.
	 *
	 * @param streamVersionVO Stream Version.
     */
	public void setStreamVersion(StreamVersionVO streamVersionVO) {
		this.streamVersion = streamVersionVO;
	}

	/**
	 * Gets the Node Version Configuration.
	 *
	 * @return Node Version Configuration.
	 */
	public ConfigurationVO getConfiguration() {
		return configuration;
	}

	/**
	 * Sets the Node Version Configuration.
	 *
	 * @param configurationVO Node Version Configuration.
	 */
	public void setConfiguration(ConfigurationVO configurationVO) {
		this.configuration = configurationVO;
	}

	/**
	 * Gets the Node Version Application.
	 *
	 * @return Node Version Application.
	 */
	public ApplicationVO getApplication() {
		return application;
	}

	/**
	 * Sets the Node Version Application.
	 * @param applicationVO Node Version Application.
	 */
	public void setApplication(ApplicationVO applicationVO) {
		this.application = applicationVO;
	}
}
