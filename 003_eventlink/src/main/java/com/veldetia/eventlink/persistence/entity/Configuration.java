/*
 * Persists one named, versioned configuration together with its files, parameters, libraries,
 * docs, messages, storages, links and audit keys, and for configurations whose node flags report
 * multi-NE it turns the XML node params file into source and destination endpoints.
 * getNeConfiguration finds the params file, its same-named .xsl and the description files (own
 * files first, then the given Application), writes the description files to a temporary directory,
 * runs the XSL transform with that directory as a parameter, and unmarshals the result into
 * Neconfig to build the endpoints. The load*Content and schema getters use the same
 * own-then-application lookup. copy builds a new version that clones only the files.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.NetworkElementParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.common.Parameter;
import com.veldetia.eventlink.common.Scalability;
import com.veldetia.eventlink.common.Version;
import com.veldetia.eventlink.core.common.ElSystemException;
import com.veldetia.eventlink.core.common.misc.JaxbUtils;
import com.veldetia.eventlink.core.common.misc.StringUtils;
import com.veldetia.eventlink.core.common.misc.XmlUtils;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.id.CfgVersionId;
import com.veldetia.eventlink.nodeconfiguration.jaxb.Neconfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.XMLConstants;
import javax.xml.bind.UnmarshalException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.apache.commons.io.FileUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * JPA entity for representing application configuration database entity. Contains files belonging to the configuration as well as other
 * metadata. Note that the grouping by name is implied. Each configuration in the database belongs to a group of configurations having the same
 * name but different version. Therefore configurations with different names and the same versions are independent.
 * </p>
 */
@NamedQueries({
    // findExactVersion matches only rows whose patch is null, while findExactVersionWithPatch also
    // lets a null fifth parameter match a null patch. findUnused returns configurations not
    // referenced by any Node. The last two queries take nodes whose nodeType equals one of two
    // fixed canonical strings and whose fourth nodeFlags character is 'M'.
    @NamedQuery(
        name = "Configuration.findExactVersion",
        query = "select c from Configuration c where c.name = ?1 "
            + "and c.cfgVersion.major = ?2 and c.cfgVersion.minor = ?3 and c.cfgVersion.defect = ?4 and c.cfgVersion.patch is null"),
    @NamedQuery(
        name = "Configuration.findExactVersionWithPatch",
        query = "select c from Configuration c where c.name = ?1 "
            + "and c.cfgVersion.major = ?2 and c.cfgVersion.minor = ?3 and c.cfgVersion.defect = ?4 "
            + "and (c.cfgVersion.patch = ?5 or (c.cfgVersion.patch is null and ?5 is null))"),
    @NamedQuery(
        name = "Configuration.findUnused",
        query = "select c from Configuration c where c not in (select n.configuration from Node n)"),
    /**
     * Find configurations used by the matching nodes of a stream version.
     */
    @NamedQuery(
        name = "Configuration.findTransCfgFileByStreamVersionId",
        query = "select c from Configuration c where c in (select n.configuration from Node n "
            + "where n.nodeType in ('    D           ', 'C               ') "
            + "and substring(n.nodeFlags,4,1) = 'M' " + "and n.streamVersion.streamVersionId = ?1)"),
    /**
     * Find configurations used by the matching node version.
     */
    @NamedQuery(
        name = "Configuration.findTransCfgFileByNodeVersionId",
        query = "select c from Configuration c where c in (select n.configuration from Node n "
            + "where n.nodeType in ('    D           ', 'C               ') "
            + "and substring(n.nodeFlags,4,1) = 'M' " + "and n.nodeVersionId = ?1)")})
@Entity
@Table(name = "EL_CONFIGURATIONS")
@Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
public class Configuration extends AbstractNodeComponent<ConfigurationFile> {

  // Shown in place of the value for any parameter whose encryption attribute is "true" when
  // parseNeParams builds endpoint parameters.
  private static final String PARAM_MASK = "******";
  // Public so other classes can log under this class's name; parseNeParams tells users to enable
  // TRACE here to see the transform input and output.
  public static final Logger log = LoggerFactory.getLogger(Configuration.class);

  // Optional; when found, its disk copy is written next to the standard description and the
  // transform is told to use custom descriptions.
  private static final String CUSTOM_PARAM_DESCRIPTION_FILE_NAME = "customdescription.xml";

  // Required by getNeConfiguration: without it the method returns null instead of transforming.
  private static final String PARAM_DESCRIPTION_FILE_NAME = "paramdescription.xml";

  private static final String TRANSFER_CONFIGURATION_FILE_XML = "transferconfigurations.xml";

  public static final String TRANSFER_CONFIGURATION_FILE_XSL = "transferconfigurations.xsl";

  // Assigned from the sequence on persist with allocationSize 1; until then the primitive field
  // stays 0, and getVersionId wraps that value.
  @Id()
  @SequenceGenerator(
      name = "EL_CFGVERSIONID_GENERATOR",
      sequenceName = "EL_CFGVERSIONID_SEQ",
      allocationSize = 1)
  @GeneratedValue(
      strategy = GenerationType.SEQUENCE,
      generator = "EL_CFGVERSIONID_GENERATOR")
  @Column(
      name = "CFGVERSIONID")
  private long cfgVersionId;

  // Starts non-null, but setAppSpec can replace it with null, which is why hasApp checks both the
  // object and its app name.
  @Embedded
  private AppSpec appSpec = new AppSpec();

  @Column(
      name = "CFGNAME")
  private String name;

  // Each version component maps to its own column, which lets the named queries compare major,
  // minor, defect and patch separately.
  @Embedded
  @AttributeOverrides({
      @AttributeOverride(
          name = "major",
          column = @Column(
              name = "CFGVERSIONMAJOR")),
      @AttributeOverride(
          name = "minor",
          column = @Column(
              name = "CFGVERSIONMINOR")),
      @AttributeOverride(
          name = "defect",
          column = @Column(
              name = "CFGVERSIONDEFECT")),
      @AttributeOverride(
          name = "patch",
          column = @Column(
              name = "CFGVERSIONPATCH"))
  })
  private Version cfgVersion;

  @Column(
      name = "DESCRIPTION")
  private String description;

  @Temporal(
      TemporalType.TIMESTAMP)
  @Column(
      name = "MODIFICATIONTIME")
  private Date modificationTime;

  @Column(
      name = "NODEBASE")
  private String nodebase;

  // Holds the string from NodeFlags.toDB; getNodeFlags parses it again on every call, so each call
  // returns a new object.
  @Column(
      name = "NODEFLAGS",
      length = 16)
  private String nodeFlags;

  // Holds NodeTypes.toCanonicalString, the same form the named queries compare against.
  @Column(
      name = "NODETYPE",
      length = 16)
  private String nodeType;

  // Stored as a single database character converted through Scalability; defaults to NONE.
  @Column(
      name = "SCALABILITY")
  private char scalability = Scalability.NONE.toDbChar();

  @Column(
      name = "SCALABILITYHASHFIELDS")
  private String scalabilityHashFields;

  @Column(
      name = "USERNAME")
  private String username;

  // Lazily loaded; setLinks refills this same set instance instead of replacing it.
  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_CONFIGURATION_LINKS",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  @Column(
      name = "linkname",
      nullable = false)
  @Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
  private Set<String> links = new HashSet<String>();

  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_CONFIGURATION_AUDITKEYS",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  @Column(
      name = "AUDITKEY",
      nullable = false)
  private Set<String> auditKeys = new HashSet<String>();

  // A list rather than a set, so order and duplicates are kept; setLibraries copies the argument
  // into a new ArrayList.
  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_LIBS_IN_CFGS",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  private List<LibSpec> libraries = new ArrayList<LibSpec>();

  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_CONFIGURATION_PARAMS",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  private Set<Parameter> params = new HashSet<Parameter>();

  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_CONFIGURATION_FILES",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  private Set<ConfigurationFile> files = new HashSet<ConfigurationFile>();

  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_CONFIGURATION_DOCS",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  private Set<Doc> docs = new HashSet<Doc>();

  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_CONFIGURATION_MESSAGES",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  private Set<Message> messages = new HashSet<Message>();

  @ElementCollection(
      fetch = FetchType.LAZY)
  @CollectionTable(
      name = "EL_CONFIGURATION_STORAGES",
      joinColumns = @JoinColumn(
          name = "CFGVERSIONID"))
  @Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
  private Set<ConfigurationStorage> storages = new HashSet<ConfigurationStorage>();

  // No-argument constructor for JPA; it leaves name, version, types and timestamp unset.
  protected Configuration() {
    super();
  }

  // Converts node type and flags to their stored string forms and stamps the modification time
  // with the current time; the id stays 0 until persisted.
  public Configuration(String name, Version cfgVersion, NodeTypes nodeType, NodeFlags nodeFlags, String userName) {
    this.name = name;
    this.cfgVersion = cfgVersion;
    this.nodeType = nodeType.toCanonicalString();
    this.nodeFlags = nodeFlags.toDB();
    this.username = userName;
    this.modificationTime = new Date();
  }

  // Wraps the raw id in a new CfgVersionId on each call.
  public CfgVersionId getVersionId() {
    return new CfgVersionId(cfgVersionId);
  }

  public void setCfgVersionId(CfgVersionId cfgVersionId) {
    this.cfgVersionId = cfgVersionId.getValue();
  }

  @Override
  protected Serializable getEntityId() {
    return cfgVersionId;
  }

  public AppSpec getAppSpec() {
    return appSpec;
  }

  public void setAppSpec(AppSpec appSpec) {
    this.appSpec = appSpec;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String cfgname) {
    this.name = cfgname;
  }

  public Version getVersion() {
    return cfgVersion;
  }

  // Read-only view; callers change parameters only through setParams, which stores the given set
  // itself.
  @Override
  public Set<Parameter> getParams() {
    return Collections.unmodifiableSet(params);
  }

  @Override
  public List<LibSpec> getLibraries() {
    return Collections.unmodifiableList(libraries);
  }

  public void setVersion(Version cfgVersion) {
    this.cfgVersion = cfgVersion;
  }

  @Override
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Date getModificationTime() {
    return modificationTime;
  }

  public void setModificationTime(Date modificationtime) {
    this.modificationTime = modificationtime;
  }

  public String getNodebase() {
    return nodebase;
  }

  public void setNodebase(String nodebase) {
    this.nodebase = nodebase;
  }

  public NodeFlags getNodeFlags() {
    return NodeFlags.create(nodeFlags);
  }

  public void setNodeFlags(NodeFlags nodeflags) {
    this.nodeFlags = nodeflags.toDB();
  }

  public NodeTypes getNodeType() {
    return new NodeTypes(nodeType);
  }

  public void setNodeType(NodeTypes nodeTypes) {
    this.nodeType = nodeTypes.toCanonicalString();
  }

  public Scalability getScalability() {
    return Scalability.fromDbChar(scalability);
  }

  public void setScalability(Scalability scalability) {
    this.scalability = scalability.toDbChar();
  }

  public String getScalabilityHashFields() {
    return scalabilityHashFields;
  }

  public void setScalabilityHashFields(String scalabilityhashfields) {
    this.scalabilityHashFields = scalabilityhashfields;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setParams(Set<Parameter> params) {
    this.params = params;
  }

  // Read-only view of the live set, so later setLinks calls show through it.
  public Set<String> getLinks() {
    return Collections.unmodifiableSet(links);
  }

  // Clears and refills in place; passing this entity's own getLinks view would empty the set
  // before copying from it.
  public void setLinks(Set<String> links) {
    this.links.clear();
    this.links.addAll(links);
  }

  /**
   * @return true if configuration can have INPUT node attached
   */
  public boolean canHaveInput() {
    return getNodeType().canHaveInput();
  }

  // Copies into a fresh list, so later changes to the argument don't affect this entity.
  public void setLibraries(List<LibSpec> libraries) {
    this.libraries = new ArrayList<>(libraries);
  }

  @Override
  public Set<ConfigurationFile> getFiles() {
    return Collections.unmodifiableSet(files);
  }

  // Stores the given set itself, with no copy, as setDocs, setStorages and setAuditKeys also do.
  @Override
  public void setFiles(Set<ConfigurationFile> files) {
    this.files = files;
  }

  @Override
  public Set<Doc> getDocs() {
    return Collections.unmodifiableSet(docs);
  }

  @Override
  public void setDocs(Set<Doc> docs) {
    this.docs = docs;
  }

  @Override
  public Set<Message> getMessages() {
    return Collections.unmodifiableSet(messages);
  }

  // Unlike setFiles, copies the argument into a new HashSet.
  public void setMessages(Set<Message> messages) {
    this.messages = new HashSet<Message>(messages);
  }

  public Set<ConfigurationStorage> getStorages() {
    return Collections.unmodifiableSet(storages);
  }

  public void setStorages(Set<ConfigurationStorage> storages) {
    this.storages = storages;
  }

  public Set<String> getAuditKeys() {
    return Collections.unmodifiableSet(auditKeys);
  }

  public void setAuditKeys(Set<String> auditKeys) {
    this.auditKeys = auditKeys;
  }

  /**
   * @return true if configuration has a link to an application.
   */
  public boolean hasApp() {
    // False when the app spec is null or carries no app name.
    return (appSpec != null) && (appSpec.getAppName() != null);
  }

  @Override
  public String toString() {
    return ("Configuration [cfgName=" + name + ", cfgVersion=" + cfgVersion + ", cfgVersionId=" + cfgVersionId + "]");
  }

  // Joins the name and the version's string form with a hyphen; throws if the version is null.
  public String getFullName() {
    return name + "-" + cfgVersion.toString();
  }

  // Returns null when the flags are not multi-NE or when either the XSL or the param description
  // file is missing in both this configuration and the application. A missing XML params file
  // throws ElSystemException from getXmlNodeConfigFile before any temporary directory exists.
  public EndpointConfig getNeConfiguration(Application app) {
    if (!getNodeFlags().isMultiNe()) {
      return null;
    }
    File paramsFile = getXmlNodeConfigFile();
    File xsltFile = getXsltFile(paramsFile.getFileName(), app);
    File descFileXml = getFile(PARAM_DESCRIPTION_FILE_NAME, app);
    File custDescFileXml = findFile(CUSTOM_PARAM_DESCRIPTION_FILE_NAME);
    if ((custDescFileXml == null) && (app != null)) {
      custDescFileXml = app.findFile(CUSTOM_PARAM_DESCRIPTION_FILE_NAME);
    }
    if ((xsltFile == null) || (descFileXml == null)) {
      return null;
    }

    // We need disk files before we start transformation process, so
    // that we can specify origin of the transformator input files (i.e. if other
    // requested files can be resolved just by XSL transformator when needed)
    java.io.File tempDir = createTempDir();
    try {
      // The standard description is written to disk but not passed directly; the stylesheet finds
      // it through the descriptionPath parameter.
      saveFile(tempDir, descFileXml);
      java.io.File custDescDiskFile = null;
      if (custDescFileXml != null) {
        custDescDiskFile = saveFile(tempDir, custDescFileXml);
      }
      // The flag tells the stylesheet whether customdescription.xml exists in the same directory.
      org.w3c.dom.Node paramsXmlNode = convertToStandardParamsXml(paramsFile, xsltFile, tempDir, custDescDiskFile != null);
      return parseNeParams(paramsXmlNode);
    } catch (IOException e) {
      throw new ElSystemException("Failed to extract multi-NE node configuration", e);
    } catch (TransformerException e) {
      throw new ElSystemException("Failed to extract multi-NE node configuration", e);
    } catch (UnmarshalException e) {
      throw new ElSystemException("Failed to extract multi-NE node configuration", e);
    } finally {
      // Runs on success and on every failure, so temporary files never outlive the call.
      FileUtils.deleteQuietly(tempDir);
    }
  }

  // Like the other content getters, returns null for non-multi-NE configurations or when neither
  // this configuration nor the application holds the file.
  public String getNeParamDescriptionFileContent(Application app) {
    return loadFileContent(PARAM_DESCRIPTION_FILE_NAME, app);
  }

  public String getNeTransferConfigurationXmlFileContent(Application app) {
    return loadFileContent(TRANSFER_CONFIGURATION_FILE_XML, app);
  }

  public String getNeTransferConfigurationXslFileContent(Application app) {
    return loadFileContent(TRANSFER_CONFIGURATION_FILE_XSL, app);
  }

  /**
   * Get user defined param description.
   *
   * @return custom description XML file content
   */
  public String getNeCustomParamDescriptionFileContent(Application app) {
    return loadFileContent(CUSTOM_PARAM_DESCRIPTION_FILE_NAME, app);
  }

  public boolean isMultiNe() {
    return getNodeFlags().isMultiNe();
  }

  // Unlike getNeConfiguration, a non-multi-NE configuration is an error here; a missing schema
  // file gives null.
  public Schema getXmlParamsSchema(Application app) {
    if (!isMultiNe()) {
      throw new IllegalStateException(this +
                                          " is not a multi-NE configuration. It does not have a XML params schema.");
    }
    ConfigurationFile neConfigFile = getXmlNodeConfigFile();
    String xmlFileName = neConfigFile.getFileName();
    // Replaces the last three characters with "xsd", for example "nodeparams.xml" becomes
    // "nodeparams.xsd".
    String xsdFileName = xmlFileName.substring(0, xmlFileName.length() - "xml".length()) + "xsd";
    File schemaFile = findFile(xsdFileName);
    if ((schemaFile == null) && (app != null)) {
      schemaFile = app.findFile(xsdFileName);
    }
    if (schemaFile == null) {
      return null;
    }
    return XmlUtils.parseXsdSchema(schemaFile.getFileContent());
  }

  // Same search as getXmlNodeConfigFile, but it throws IllegalStateException instead of
  // ElSystemException; with several matching files, HashSet iteration order decides which is
  // returned.
  public ConfigurationFile getEndpointConfigFile() {
    for (ConfigurationFile file : files) {
      if (file.getType() == ConfigurationFile.FileType.XML_NODE_PARAMS) {
        return file;
      }
    }
    throw new IllegalStateException(this + " does not have an endpoint configuration file");
  }

  /**
   * Creates a copy of the configuration entity with a new version and username.
   *
   * @param newVersion new version
   * @param newUsername new username.
   * @return new Configuration (copy of existing but with new version, username, modificationTime and cloned files)
   */
  public Configuration copy(Version newVersion, String newUsername) {
    // The constructor gives the copy a fresh modification time; its id stays 0 until it is
    // persisted as a new row.
    Configuration copy = new Configuration(name, newVersion, getNodeType(), getNodeFlags(), newUsername);

    // The same AppSpec instance is shared by both entities.
    copy.setAppSpec(getAppSpec());
    copy.setAuditKeys(getAuditKeys());
    copy.setDescription(description);
    // Only files are cloned. Docs, params, storages, messages, libraries and links get new
    // collections but keep the same elements.
    copy.setDocs(new HashSet<Doc>(docs));
    copy.setFiles(clone(files));
    copy.setLibraries(libraries);
    copy.setLinks(links);
    copy.setMessages(messages);
    copy.setNodebase(nodebase);
    copy.setParams(new HashSet<Parameter>(params));
    copy.setScalability(getScalability());
    copy.setScalabilityHashFields(scalabilityHashFields);
    copy.setStorages(new HashSet<ConfigurationStorage>(storages));

    return copy;
  }

  // Decodes the found file's bytes as UTF-8.
  private String loadFileContent(String filename, Application app) {
    if (!getNodeFlags().isMultiNe()) {
      return null;
    }
    File file = getFile(filename, app);
    if (file != null) {
      return new String(file.getFileContent(), StandardCharsets.UTF_8);
    }
    return null;
  }

  // Each ConfigurationFile is cloned through its public clone; a CloneNotSupportedException is
  // rethrown unchecked instead of returning a partial set.
  private Set<ConfigurationFile> clone(Set<ConfigurationFile> files) {
    HashSet<ConfigurationFile> clones = new HashSet<ConfigurationFile>();
    try {
      for (ConfigurationFile file : files) {
        clones.add((ConfigurationFile) file.clone());
      }
      return clones;
    } catch (CloneNotSupportedException e) {
      // Should never get here
      throw new RuntimeException(e);
    }
  }

  // Builds one parameter list per network element and adds it as a source, a destination, both, or
  // neither, depending on which ID parameters are present.
  private EndpointConfig parseNeParams(org.w3c.dom.Node paramsXmlNode) throws UnmarshalException {
    List<Endpoint> sources = new LinkedList<Endpoint>();
    List<Endpoint> destinations = new LinkedList<Endpoint>();
    Neconfig neConfig = JaxbUtils.unmarshal(paramsXmlNode, Neconfig.class);
    List<Neconfig.Ne> neList = neConfig.getNe();
    for (Neconfig.Ne ne : neList) {
      String sourceId = null;
      String destinationId = null;
      List<Neconfig.Ne.Parameters.Parameter> xmlParams = ne.getParameters().getParameter();
      ArrayList<NetworkElementParam> params = new ArrayList<NetworkElementParam>(xmlParams.size());
      for (Neconfig.Ne.Parameters.Parameter xmlParam : xmlParams) {
        // The encryption flag is compared case-insensitively, so "TRUE" also masks the value.
        String paramValue = "true".equalsIgnoreCase(xmlParam.getEcrypted()) ? PARAM_MASK : xmlParam.getValue();
        params.add(new NetworkElementParam(xmlParam.getName(), paramValue, xmlParam.getDescription()));
        // Parameter names are matched case-sensitively, and the ID is read from the raw value, so
        // an encrypted ID is still stored unmasked as the endpoint ID.
        if (xmlParam.getName().equals("SourceId")) {
          sourceId = xmlParam.getValue();
        } else if (xmlParam.getName().equals("DestinationId")) {
          destinationId = xmlParam.getValue();
        }
      }
      // Sorted by name so endpoint parameters are listed in a stable order, whatever their order
      // in the XML.
      Collections.sort(params, NetworkElementParam.BY_NAME_COMPARATOR);
      // When an element has both IDs, the source and destination endpoints share this same list
      // instance.
      if (sourceId != null) {
        sources.add(new Endpoint(sourceId, params));
      }
      if (destinationId != null) {
        destinations.add(new Endpoint(destinationId, params));
      }
      // Such an element produces no endpoint at all, so only a log warning records it.
      if ((sourceId == null) && (destinationId == null)) {
        log.warn("Configuration '{}' contains a network element '{}' that does not have a source or destination ID. " +
                     "This may be caused by incorrect XML or XSL files in the package. " +
                     "Enable TRACE logging for {} to see more details.",
                 this, ne.getId(), this.getClass().getName());
      }
    }
    return new EndpointConfig(sources, destinations);
  }

  // Compiles the XSL from bytes, then transforms the params bytes into a DOM tree that
  // parseNeParams unmarshals.
  private org.w3c.dom.Node convertToStandardParamsXml(File paramsFile, File xsltFile, java.io.File descriptionXmlPath,
      boolean useCustomDescriptions) throws TransformerException {
    log.trace("Transforming NE parameters for {}", this);
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // Secure processing is set directly and throws if unsupported, while the access attributes
    // below go through setFactoryAttribute, which tolerates factories that lack them.
    transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    setFactoryAttribute(transformerFactory, XMLConstants.ACCESS_EXTERNAL_DTD, "");
    // Description files are read from the local temporary directory via document()
    setFactoryAttribute(transformerFactory, XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "file");
    InputStream xslInputStream = new ByteArrayInputStream(xsltFile.getFileContent());
    Source xslSource = new StreamSource(xslInputStream);
    if (log.isTraceEnabled()) {
      log.trace("Transformation XSL:\n" + StringUtils.fromUtf8Bytes(xsltFile.getFileContent()));
    }
    Transformer transformer = transformerFactory.newTransformer(xslSource);
    // Passes the absolute temporary directory so the stylesheet can load the description files
    // saved there.
    transformer.setParameter("descriptionPath", descriptionXmlPath.getAbsolutePath());
    transformer.setParameter("useCustomDescription", Boolean.toString(useCustomDescriptions));
    InputStream paramsInputStream = new ByteArrayInputStream(paramsFile.getFileContent());
    if (log.isTraceEnabled()) {
      log.trace("Parameters file:\n" + StringUtils.fromUtf8Bytes(paramsFile.getFileContent()));
    }
    Source paramsSource = new StreamSource(paramsInputStream);
    DOMResult result = new DOMResult();
    transformer.transform(paramsSource, result);
    org.w3c.dom.Node resultNode = result.getNode();
    if (log.isTraceEnabled()) {
      log.trace("Transformed params:\n" + XmlUtils.toString(resultNode));
    }
    return resultNode;
  }

  // Factories that reject an attribute throw IllegalArgumentException; this is logged at debug
  // level and the transform continues without it.
  private static void setFactoryAttribute(TransformerFactory factory, String name, String value) {
    try {
      factory.setAttribute(name, value);
    } catch (IllegalArgumentException e) {
      log.debug("Transformer factory does not support attribute {}", name);
    }
  }

  // The first name embeds the id and the current millis, for example "cfg-42-<millis>"; each
  // failed mkdirs tries that name plus System.nanoTime, up to 100 retries.
  private java.io.File createTempDir() {
    String subDirName = "cfg-" + cfgVersionId + "-" + System.currentTimeMillis();
    java.io.File tmpDir = new java.io.File(FileUtils.getTempDirectory(), subDirName);
    int maxAttempts = 100;
    for (int attempt = 0; !tmpDir.mkdirs(); attempt++) {
      if (attempt >= maxAttempts) {
        break;
      }
      tmpDir = new java.io.File(FileUtils.getTempDirectory(), subDirName + Long.toString(System.nanoTime()));
    }
    // Throws only if the last candidate directory doesn't exist after the retries.
    if (!tmpDir.exists()) {
      throw new ElSystemException("Failed to create a temporary directory " + tmpDir.getAbsolutePath());
    }
    return tmpDir;
  }

  // Writes the content under the file's own name inside dir and returns the disk file.
  private java.io.File saveFile(java.io.File dir, File file) throws IOException {
    java.io.File diskFile = new java.io.File(dir, file.getFileName());
    FileUtils.writeByteArrayToFile(diskFile, file.getFileContent());
    return diskFile;
  }

  // This configuration's own files take precedence; the application is searched only when it is
  // non-null and the name was not found locally.
  private File getFile(String name, Application app) {
    File file = findFile(name);
    if ((file == null) && (app != null)) {
      file = app.findFile(name);
    }
    return file;
  }

  // The ".xml" check ignores case, so "NodeParams.XML" becomes "NodeParams.xsl", and "params"
  // becomes "params.xsl".
  private File getXsltFile(String paramsFileName, Application app) {
    String xsltFileName;
    if (paramsFileName.toLowerCase().endsWith(".xml")) {
      // Cut off ".xml" extension and add ".xsl" instead
      xsltFileName = paramsFileName.substring(0, paramsFileName.length() - 4) + ".xsl";
    } else {
      xsltFileName = paramsFileName + ".xsl"; // By convention
    }
    return getFile(xsltFileName, app);
  }

  private ConfigurationFile getXmlNodeConfigFile() {
    for (ConfigurationFile file : files) {
      if (file.getType() == ConfigurationFile.FileType.XML_NODE_PARAMS) {
        return file;
      }
    }
    throw new ElSystemException("No XML node params file found in " + this);
  }
}
