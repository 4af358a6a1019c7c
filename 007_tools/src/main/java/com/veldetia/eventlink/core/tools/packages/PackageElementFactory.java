package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;

import org.w3c.dom.Element;

/**
 * factory class for creating PackageElement instances
 */
public final class PackageElementFactory {
    /**
     * These numbers select the constructor in both factory methods and are the keys of the
     * settings map, so existing values must not be renumbered.
     */
    protected static final int PACKAGE_LIBRARY = 1;
    protected static final int PACKAGE_LINK = 2;
    protected static final int PACKAGE_MESSAGE = 3;
    protected static final int PACKAGE_NODE = 4;
    protected static final int PACKAGE_PARAMETER = 5;
    protected static final int PACKAGE_SCHEDULE = 6;
    protected static final int PACKAGE_STORAGE = 7;
    protected static final int PACKAGE_STREAM_PARAMETER = 8;
    protected static final int PACKAGE_GROUP = 9;
    protected static final int PACKAGE_SETTING = 10;
    protected static final int PACKAGE_NODE_NAME = 11;
    protected static final int PACKAGE_MIN_LIBRARY = 12;
    protected static final int PACKAGE_STREAM_CONFIG_LINK = 13;
    protected static final int PACKAGE_AUTO_REPROCESSING_STORAGES = 14;
    protected static final int PACKAGE_PRIORITY = 15;
    protected static final int PACKAGE_INPUT_POLL_INTERVAL = 16;
    protected static final int PACKAGE_SYNCHRONISED_COMMIT = 17;
    protected static final int PACKAGE_AUDIT_KEY = 18;
    protected static final int PACKAGE_TRANSPORT_COMPRESS = 19;
    protected static final int PACKAGE_HEARTBEAT_RESTART = 20;
    protected static final int PACKAGE_BUFFER_THRESHOLD = 21;


    /**
     * returns an appropiate element depending on the type parameter
     * @param type the element type
     * @param element the DOM structure which will be used to create the element
     * @return the created element, or null if the element type is unknown
     * @throws PackageException if the element cannot be created
     */
    public static PackageElement getPackageElementInstance(int type, Element element) throws PackageException {
        // Every known type has a DOM constructor here; unknown types yield null, which callers
        // must handle.
        switch(type) {
            case PACKAGE_LIBRARY: return new PackageLibrary(element);
            case PACKAGE_LINK: return new PackageLink(element);
            case PACKAGE_MESSAGE: return new PackageMessage (element);
            case PACKAGE_NODE: return new PackageNode(element);
            case PACKAGE_PARAMETER: return new PackageParameter(element);
            case PACKAGE_SCHEDULE: return new PackageSchedule(element);
            case PACKAGE_STORAGE: return new PackageStorage (element);
            case PACKAGE_STREAM_PARAMETER: return new PackageStreamParameter(element);
            case PACKAGE_GROUP: return new PackageGroup(element);
            case PACKAGE_SETTING: return new PackageSetting(element);
            case PACKAGE_NODE_NAME: return new PackageNodeName(element);
            case PACKAGE_MIN_LIBRARY: return new PackageMinLibrary(element);
            case PACKAGE_STREAM_CONFIG_LINK: return new PackageStreamConfigLink(element);
            case PACKAGE_AUTO_REPROCESSING_STORAGES: return new PackageAutoReprocessingStorages(element);
            case PACKAGE_PRIORITY: return new PackagePriority(element);
            case PACKAGE_INPUT_POLL_INTERVAL: return new PackageInputPollInterval(element);
            case PACKAGE_SYNCHRONISED_COMMIT: return new PackageSynchronisedCommit(element);
            case PACKAGE_AUDIT_KEY: return new PackageAuditKey(element);
            case PACKAGE_TRANSPORT_COMPRESS: return new PackageTransportCompress(element);
            case PACKAGE_HEARTBEAT_RESTART: return new PackageHeartbeatRestart(element);
            case PACKAGE_BUFFER_THRESHOLD: return new PackageBufferThreshold(element);
            default: return null;
        }
    }

    /**
     * returns an appropiate element depending on the type parameter
     * @param type the element type
     * @param element the DBStruct which will be used to create the element
     * @return the created element, or null if the element type is unknown
     * @throws PackageException if the element cannot be created
     */
    public static PackageElement getPackageElementInstance(int type, DBStruct element) throws PackageException {
        // PACKAGE_SCHEDULE and the other setting types have no case of their own here; in DBStruct
        // form they all arrive as PACKAGE_SETTING rows and are dispatched on their Name.
        switch(type) {
            case PACKAGE_LIBRARY: return new PackageLibrary(element);
            case PACKAGE_LINK: return new PackageLink(element);
            case PACKAGE_MESSAGE: return new PackageMessage (element);
            case PACKAGE_NODE: return new PackageNode (element);
            case PACKAGE_PARAMETER: return new PackageParameter (element);
            case PACKAGE_STORAGE: return new PackageStorage (element);
            case PACKAGE_STREAM_PARAMETER: return new PackageStreamParameter (element);
            case PACKAGE_GROUP: return new PackageGroup (element);
            // Name must be non-null, since equals is called on it; the checks must stay in step
            // with getPackageSettingType.
            case PACKAGE_SETTING:
              String name = element.getString("Name");
              if(name.equals("AutoReprocessing"))
                return new PackageAutoReprocessingStorages(element);
              if(name.equals("Schedule"))
                return new PackageSchedule(element);
              if(name.equals("Priority"))
                return new PackagePriority(element);
              if(name.equals("InputPollInterval"))
                return new PackageInputPollInterval(element);
              if(name.equals("SynchronisedCommit"))
                return new PackageSynchronisedCommit(element);
              if(name.equals("CompressFile"))
                return new PackageTransportCompress(element);
              if(name.equals(PackageHeartbeatRestart.HEARTBEAT_RESTART))
                return new PackageHeartbeatRestart(element);
              if(name.equals(PackageBufferThreshold.BUFFER_THRESHOLD))
                return new PackageBufferThreshold(element);
              // unknown settings fall through to the node name case
            case PACKAGE_NODE_NAME: return new PackageNodeName (element);
            case PACKAGE_MIN_LIBRARY: return new PackageMinLibrary (element);
            case PACKAGE_STREAM_CONFIG_LINK: return new PackageStreamConfigLink(element);
            case PACKAGE_AUDIT_KEY: return new PackageAuditKey (element);

            default: return null;
        }
    }

    /**
     * returns the PACKAGE_XXX constant of the settting
     * @param settings the dbstruct object containing the settings
     * @return the appropiate setting constant value, or null if the setting is unknown
     */
    public static Integer getPackageSettingType(DBStruct settings) {
      // Same name-to-type mapping as the PACKAGE_SETTING case; a name added there must be added
      // here too, or the setting is dropped from the map.
      String name = settings.getString("Name");
      if(name.equals("AutoReprocessing"))
        return new Integer(PACKAGE_AUTO_REPROCESSING_STORAGES);
      if(name.equals("Schedule"))
        return new Integer(PACKAGE_SCHEDULE);
      if(name.equals("Priority"))
        return new Integer(PACKAGE_PRIORITY);
      if(name.equals("InputPollInterval"))
        return new Integer(PACKAGE_INPUT_POLL_INTERVAL);
      if(name.equals("SynchronisedCommit"))
        return new Integer(PACKAGE_SYNCHRONISED_COMMIT);
      if(name.equals("CompressFile"))
        return new Integer(PACKAGE_TRANSPORT_COMPRESS);
      if(name.equals(PackageHeartbeatRestart.HEARTBEAT_RESTART))
        return new Integer(PACKAGE_HEARTBEAT_RESTART);
      if(name.equals(PackageBufferThreshold.BUFFER_THRESHOLD))
        return new Integer(PACKAGE_BUFFER_THRESHOLD);
      // Unknown names return null; setPackageSettings then skips the row.
      return null;
    }
}
