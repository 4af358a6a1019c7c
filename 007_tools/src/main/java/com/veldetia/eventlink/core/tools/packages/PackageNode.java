package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageNode implements PackageElement {
  /**
   * Filled through elementHandler with code 5 in both constructors. finaliseParameters casts every
   * entry to PackageParameter.
   */
  private List<PackageElement> params = new ArrayList<>();
  private List<PackageElement> libs = new ArrayList<>();
  private List<PackageElement> links = new ArrayList<>();
  /**
   * Maps a PackageElementFactory setting constant to its element, so each setting kind appears at
   * most once per node. A missing key means that setting is absent.
   */
  private Map<Integer, PackageElement> settings = new HashMap<>();
  private String name = null;
  private Host host = null;
  private String remoteNodeName = null;

  private String description = null;
  private String sourceID = null;
  private String destinationID = null;
  private NodeType nodeType = null;
  private NodeFlags nodeFlags = null;
  private PackageApplication app = null;
  private PackageConfiguration cfg = null;
  private PackageScalability scalability = null;

  /**
   * Moves the libs, links and params lists, and in the DB form the settings map, between this node
   * and its DB or XML form.
   */
  private PackageElementHandler elementHandler = new PackageElementHandler();

  /**
   * Reads each field from the DB structure. App, Cfg and Scalability are nested structures that
   * may be missing, and each stays null when absent.
   */
  protected PackageNode(DBStruct node) throws PackageException {

    name = node.getString("Name");

    String tmpHost = node.getString("Host");
    host = new Host(name, tmpHost);

    remoteNodeName = node.getString("RemoteNodeName");
    description = node.getString("Description");

    sourceID = node.getString("SourceID");

    destinationID = node.getString("DestinationID");

    // Parsing the type or flags text can fail with NodeException. It is rethrown as
    // PackageException with message code SYSTEMTOOLS60009 and the original message, so callers see
    // a single exception type.
    try {
      nodeType = new NodeType(node.getString("NodeType"));
      nodeFlags = new NodeFlags(node.getString("NodeFlags"));
    } catch (NodeException e) {
      throw new PackageException(new ELMessage("SYSTEMTOOLS60009", e.getMessage()));
    }

    DBStruct appStruct = node.getStruct("App");

    if (appStruct != null) {
      app = new PackageApplication(appStruct);
    }

    DBStruct cfgStruct = node.getStruct("Cfg");
    if (cfgStruct != null) {
      cfg = new PackageConfiguration(node.getStruct("Cfg"));
    }

    // Each list gets its own code: 13 for links, 1 for libs and 5 for params. The XML constructor
    // passes the same codes, so both forms fill the lists alike.
    elementHandler.setPackageElements(node, links, "Links", 13);
    elementHandler.setPackageElements(node, libs, "Libs", 1);
    elementHandler.setPackageElements(node, params, "Params", 5);
    // In this form settings go to the handler in one call, while the XML constructor looks for
    // each setting tag in turn.
    elementHandler.setPackageSettings(node, settings);

    DBStruct scalStruct = node.getStruct("Scalability");
    if (scalStruct != null)
      scalability = new PackageScalability(scalStruct);

  }

  /**
   * Simple values are read from child elements of the same name. The "type" and "attributes"
   * elements are handed whole to NodeType and NodeFlags, whose own parsing decides what is valid.
   */
  protected PackageNode(Element element) throws PackageException {
    name = element.getAttribute("name");
    String tmpHost = DomOperations.getValueOfElement("host", element);
    host = new Host(name, tmpHost);
    description = DomOperations.getValueOfElement("description", element);
    sourceID = DomOperations.getValueOfElement("source_id", element);
    destinationID = DomOperations.getValueOfElement("destination_id", element);

    nodeType = new NodeType(DomOperations.getElement("type", element));
    nodeFlags = new NodeFlags(DomOperations.getElement("attributes", element));

    Element appElement = DomOperations.getElement("application", element);
    if (appElement != null) {
      app = new PackageApplication(appElement);
    }

    Element cfgElement = DomOperations.getElement("configuration", element);
    if (cfgElement != null) {
      cfg = new PackageConfiguration(cfgElement);
    }

    Element storagesElement = DomOperations.getElement("auto_reprocessing_storages", element);
    if (storagesElement != null) {
      settings.put(new Integer(PackageElementFactory.PACKAGE_AUTO_REPROCESSING_STORAGES), new PackageAutoReprocessingStorages(storagesElement));
    }

    Element scheduleElement = DomOperations.getElement("schedule", element);
    if (scheduleElement != null) {
      settings.put(new Integer(PackageElementFactory.PACKAGE_SCHEDULE), new PackageSchedule(scheduleElement));
    }

    Element priorityElement = DomOperations.getElement("priority", element);
    if (priorityElement != null) {
      settings.put(new Integer(PackageElementFactory.PACKAGE_PRIORITY), new PackagePriority(priorityElement));
    }

    Element synchronisedCommitElement = DomOperations.getElement("synchronised_commit", element);
    if (synchronisedCommitElement != null) {
      settings.put(new Integer(PackageElementFactory.PACKAGE_SYNCHRONISED_COMMIT), new PackageSynchronisedCommit(synchronisedCommitElement));
    }

    Element heartbeatRestartElement = DomOperations.getElement("heartbeat_restart", element);
    if (heartbeatRestartElement != null) {
      settings.put(new Integer(PackageElementFactory.PACKAGE_HEARTBEAT_RESTART), new PackageHeartbeatRestart(heartbeatRestartElement));
    }

    Element bufferThresholdElement = DomOperations.getElement("buffer_threshold", element);
    if (bufferThresholdElement != null) {
      settings.put(new Integer(PackageElementFactory.PACKAGE_BUFFER_THRESHOLD), new PackageBufferThreshold(bufferThresholdElement));
    }

    Element intervalElement = DomOperations.getElement("input_poll_interval", element);
    if (intervalElement != null) {
      settings.put(new Integer(PackageElementFactory.PACKAGE_INPUT_POLL_INTERVAL), new PackageInputPollInterval(intervalElement));
    }

    // Each list sits under a wrapper tag holding repeated child tags; for example, "libraries"
    // holds "library" entries. The codes match those used by the DB constructor.
    elementHandler.setPackageElements(element, libs, "libraries", "library", 1);
    elementHandler.setPackageElements(element, links, "links", "link", 13);
    elementHandler.setPackageElements(element, params, "parameters", "parameter", 5);

    Element scalElement = DomOperations.getElement("scalability", element);
    if (scalElement != null)
      scalability = new PackageScalability(scalElement);
    else {
      scalability = new PackageScalability();
      scalability.setType("N");
    }
  }

  /**
   * Calls finaliseValue on each parameter in list order. Every entry in params must be a
   * PackageParameter, or the cast throws ClassCastException.
   */
  public void finaliseParameters() {
    Iterator<PackageElement> iter = params.iterator();
    PackageParameter param;
    while (iter.hasNext()) {
      param = (PackageParameter) iter.next();
      param.finaliseValue();
    }
  }

  /**
   * Writes child elements in a fixed order. First come the simple values, then type and flags,
   * then the optional application, configuration and scalability. Next comes each setting present
   * in the map, and last the library, link and parameter lists under their wrapper tags.
   */
  @Override
public Element toDoc(Document document) {
    Element element = document.createElement("node");
    element.setAttribute("name", name);
    DomOperations.setValueOfElement("host", host.getValue(), element, document);
    DomOperations.setValueOfElement("description", description, element, document);
    DomOperations.setValueOfElement("source_id", sourceID, element, document);
    DomOperations.setValueOfElement("destination_id", destinationID, element, document);

    // Both constructors set nodeType and nodeFlags, so they are used here without a null check.
    Element tmpNodeType = nodeType.toDoc(document);
    element.appendChild(tmpNodeType);
    Element tmpNodeFlags = nodeFlags.toDoc(document);
    element.appendChild(tmpNodeFlags);

    if (app != null) {
      Element tmpApp = app.toDoc(document);
      element.appendChild(tmpApp);
    }

    if (cfg != null) {
      Element tmpCfg = cfg.toDoc(document);
      element.appendChild(tmpCfg);
    }

    if (scalability != null) {
      Element scalabilityTmp = scalability.toDoc(document);
      element.appendChild(scalabilityTmp);
    }

    // Each lookup casts to the class the XML constructor stores under that key, so storing another
    // type under one of these keys would throw ClassCastException here.
    PackageAutoReprocessingStorages storages = (PackageAutoReprocessingStorages) settings.get(new Integer(PackageElementFactory.PACKAGE_AUTO_REPROCESSING_STORAGES));

    if (storages != null) {
      element.appendChild(storages.toDoc(document));
    }

    PackageSchedule schedule = (PackageSchedule) settings.get(new Integer(PackageElementFactory.PACKAGE_SCHEDULE));
    if (schedule != null) {
      element.appendChild(schedule.toDoc(document));
    }

    PackagePriority priority = (PackagePriority) settings.get(new Integer(PackageElementFactory.PACKAGE_PRIORITY));
    if (priority != null) {
      element.appendChild(priority.toDoc(document));
    }

    PackageSynchronisedCommit synchCommit = (PackageSynchronisedCommit) settings.get(new Integer(PackageElementFactory.PACKAGE_SYNCHRONISED_COMMIT));
    if (synchCommit != null) {
      element.appendChild(synchCommit.toDoc(document));
    }

    PackageHeartbeatRestart heartbeatRestart = (PackageHeartbeatRestart) settings.get(new Integer(PackageElementFactory.PACKAGE_HEARTBEAT_RESTART));
    if (heartbeatRestart != null) {
      element.appendChild(heartbeatRestart.toDoc(document));
    }

    PackageBufferThreshold bufferThreshold = (PackageBufferThreshold) settings.get(new Integer(PackageElementFactory.PACKAGE_BUFFER_THRESHOLD));
    if (bufferThreshold != null) {
      element.appendChild(bufferThreshold.toDoc(document));
    }

    PackageInputPollInterval interval = (PackageInputPollInterval) settings.get(new Integer(PackageElementFactory.PACKAGE_INPUT_POLL_INTERVAL));
    if (interval != null) {
      element.appendChild(interval.toDoc(document));
    }

    elementHandler.setPackageElements(document, element, libs, "libraries");
    elementHandler.setPackageElements(document, element, links, "links");
    elementHandler.setPackageElements(document, element, params, "parameters");

    return element;
  }

  /**
   * Builds a new DBStruct from the node's fields. It also records the current OS user from the
   * user.name system property and the current time as ModificationTime, so two calls on the same
   * node give different timestamps.
   */
  @Override
public DBStruct toDB() {
    DBStruct struct = new DBStruct();
    struct.setString("Name", name);
    struct.setString("Host", host.getValue());
    struct.setString("RemoteNodeName", remoteNodeName);
    struct.setString("Description", description);
    struct.setString("SourceID", sourceID);
    struct.setString("DestinationID", destinationID);
    struct.setString("NodeType", nodeType.toDB());
    struct.setString("NodeFlags", nodeFlags.toDB());
    struct.setString("NodeType", nodeType.toDB());

    if (app != null) {
      struct.setStruct("App", app.toDB());
    }

    if (cfg != null) {
      struct.setStruct("Cfg", cfg.toDB());
    }

    struct.setString("UserName", System.getProperty("user.name"));
    struct.setDate("ModificationTime", new Date());

    if (scalability != null)
      struct.setStruct("Scalability", scalability.toDB());

    for (PackageElement packageElement : settings.values()) {
      struct.setStruct("Settings", packageElement.toDB());
    }

    // Lists are written under the same keys the DB constructor reads: Params, Links and Libs.
    elementHandler.packageElementsToDB(struct, params, "Params");
    elementHandler.packageElementsToDB(struct, links, "Links");
    elementHandler.packageElementsToDB(struct, libs, "Libs");

    return struct;
  }

  public List<PackageElement> getParams() {
    return params;
  }

  public List<PackageElement> getLinks() {
    return links;
  }

  public String getName() {
    return name;
  }

  public Host getHost() {
    return host;
  }

  /**
   * Returns null when the node has no schedule setting.
   */
  public PackageSchedule getSchedule() {
    PackageSchedule schedule = (PackageSchedule) settings.get(new Integer(PackageElementFactory.PACKAGE_SCHEDULE));
    return schedule;
  }

  /**
   * Nodes with the same name are equal whatever else they hold. The other node's name must be set,
   * since equals is called on it.
   */
  @Override
public boolean equals(Object obj) {
    if (!(obj instanceof PackageNode)) {
      return false;
    } else {
      PackageNode node = (PackageNode) obj;
      if (node.name.equals(name)) {
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
public String toString() {
    return "name: " + name;
  }
}
