/*
 * Adjusts an ELPackage's mutable per-node settings against what the database already holds before
 * import. runModify looks up the stream version id for the package name and takes the package's
 * mutable map, which is keyed by node name. It then checks hosts first. The parameter and schedule
 * passes run only when the stream version id is not negative and the matching replace flag is off.
 * Each pass walks the same node set and writes values into the package's own Host,
 * PackageParameter and PackageSchedule objects, so the package is changed in place. Database
 * failures become PackageExceptions with a message code for each pass.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.dblib.DBExecLoader;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.DBNodeLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.packages.Host;
import com.veldetia.eventlink.core.tools.packages.PackageParameter;
import com.veldetia.eventlink.core.tools.packages.PackageSchedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *    Offers options for both confirmation and modification of parameters.
 */

public class ParameterSelector {

  private ELPackage pack;

  /**
   * Set by runModify; a negative value skips the parameter and schedule passes.
   */
  int       streamVersionID  = 0;
  /**
   * Maps a node name to that node's mutable items, read under the keys "Host", "Schedule" and
   * "Parameters"; mutableNodes is its key set.
   */
  Map       mutableMap;
  Set       mutableNodes;
  String    inBuffer;

  public ParameterSelector(ELPackage pack) {
    this.pack = pack;
  }

  /** Batch editor */
  public void runModify(String hostName, boolean replaceParams, boolean replaceSchedules) throws PackageException {

    DBExecLoader execLoader = new DBExecLoader();
    String streamName = pack.getProperty("name");
    try {
      streamVersionID = execLoader.getStreamVersionID(streamName);
    }
    catch (DBException e) {
      throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS53032"));
    }

    mutableMap = pack.getMutableParameters();
    mutableNodes = mutableMap.keySet();
    
    // Hosts are checked even when the version id is negative, so an unknown host fails unless a
    // known replacement host is given.
    modifyHosts(hostName);
    
    if (streamVersionID < 0)
      return;
    
    // When replaceParams is false, values already stored in the database override the package's
    // own values; when true, the package values are kept.
    if (!replaceParams) {
      modifyParameters();
    }

    if (!replaceSchedules) {
      modifySchedules();
    }
  }

  /**
   * Collects every known host name, rejects an unknown replacement host, then for each node whose
   * Host value is unknown either fails or substitutes the replacement.
   */
  private void modifyHosts(String replacingHostName) throws PackageException {
    // load all known hosts
    List<String> knownHosts = new ArrayList<String>();
    DBHostLoader hostLoader = new DBHostLoader();
    try {
      List<DBHost> knownHostList = hostLoader.loadHosts(null);
      for (int i = 0; i < knownHostList.size(); i++) {
        DBHost tmpHost = knownHostList.get(i);
        String hostName = tmpHost.hostName;
        knownHosts.add(hostName);
      }      
    } catch (DBException e) {
      throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS53028"));
    }
    
    // The replacement host must itself be known; this is checked before any node is touched, so no
    // Host is changed when it fails.
    if (replacingHostName != null && !knownHosts.contains(replacingHostName)) {
      throw new PackageException(new ELMessage("SYSTEMTOOLS53033", replacingHostName));
    }
    
    // validate host in the stream
    Iterator iter = mutableNodes.iterator();

    while (iter.hasNext()) {
      String nodeName = (String)iter.next();
      Map mutableHostsMap = (Map)mutableMap.get(nodeName);
      Host host = (Host)mutableHostsMap.get("Host");
      if (host == null) {
        // host not defined in stream, use default stream host
        continue;
      }
      String hostName = host.getValue();
      // A Host entry with a null value is left as it is.
      if (hostName == null || knownHosts.contains(hostName)) {
        // host is known
        continue;
      }
      if (replacingHostName == null) {
        // fail if replacing host name is not specified
        if (nodeName.equals("")) {
          throw new PackageException(new ELMessage("SYSTEMTOOLS53034", hostName));
        }
        throw new PackageException(new ELMessage("SYSTEMTOOLS53029", hostName));
      }
      // For example, if the node's host "h9" is unknown and -H gives the known "h1", the package
      // Host becomes "h1".
      host.setValue(replacingHostName);
    }
  }
  
  private void modifySchedules() throws PackageException {
    Iterator iter = mutableNodes.iterator();
    DBNodeLoader nodeLoader = new DBNodeLoader();

    try {
      while (iter.hasNext()) {
        String nodeName = (String)iter.next();
        int nodeID = 0;
        Map mutableSchedulesMap = (Map)mutableMap.get(nodeName);
        PackageSchedule schedule = (PackageSchedule)mutableSchedulesMap.get("Schedule");
        if (schedule == null) {
          // no schedule defined
          continue;
        }
        // -1 means the node has no row for this stream version, so its schedule is left unchanged.
        nodeID = nodeLoader.getNodeID(streamVersionID, nodeName);
        if (nodeID == -1) {
          // node not in database
          continue;
        }
        String value = schedule.getValue();
        // The database schedule replaces the package schedule whenever the database holds a
        // non-empty value.
        value = nodeLoader.getNodeScheduleValue(nodeID);
        if (value == null || value.equals("")) {
          // no data in database
          continue;
        }
        schedule.setValue(value);
      }
    }
    catch (DBException e) {
      throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS53030"));
    }
  }

  private void modifyParameters() throws PackageException {
    Iterator iter = mutableNodes.iterator();
    DBNodeLoader nodeLoader = new DBNodeLoader();

    try {
      while (iter.hasNext()) {
        String nodeName = (String)iter.next();
        int nodeVersionID = 0;
        Map mutableParametersMap = (Map)mutableMap.get(nodeName);
        List mutableParameters = (List)mutableParametersMap.get("Parameters");
        if (mutableParameters == null || mutableParameters.size() == 0) {
          // no parameters defined
          continue;
        }
        // Parameters are looked up by node version id, unlike schedules, which use the node id.
        nodeVersionID = nodeLoader.getNodeVersionID(streamVersionID, nodeName);

        if (nodeVersionID == -1) {
          // node not in database
          continue;
        }

        // read all parameter properties
        for (int i = 0; i < mutableParameters.size(); i++) {
          PackageParameter param = (PackageParameter)mutableParameters.get(i);

          String name = param.getName();
          String value = param.getValue();

          // encrypt the package value so that it can be compared with the stored one
          if (param.getValueType().equals("P")) {
            value = AESUtil.encrypt(value, "");
          }

          // Where the stored value differs from the package value, which is encrypted first for
          // type "P", the stored value is copied into the package as it is; for example, package
          // "10" and stored "20" give "20".
          String DBValue = nodeLoader.getNodeParamValue(nodeVersionID, name);
          if (DBValue == null || DBValue.equals(value)) {
            // no data in database or no need to modify
            continue;
          }
          param.setValue(DBValue);
        }
      }
    }
    catch (DBException e) {
      throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS53031"));
    }
  }

}
