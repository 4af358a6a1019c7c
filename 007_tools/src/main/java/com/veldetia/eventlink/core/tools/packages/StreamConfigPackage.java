package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamConfigInstaller;
import com.veldetia.eventlink.core.tools.dblib.DBStreamConfigLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StreamConfigPackage extends ELPackage {

    protected static final String STREAM_XML = "stream.xml";

    private List<PackageElement> params;

    private List<PackageElement> nodes;

    private List<PackageElement> groups;

    private String name;

    private int version;

    private String description;

    /**
     * A single Host object whose value is overwritten by every load and by
     * setProperty("default_host").
     */
    private Host defaultHost = new Host("default_host","default_host");

    private int previousVersion;

    /**
     * Maps a PackageElementFactory setting code to its setting object; setStreamConfig casts each
     * entry to the class expected for its key.
     */
    private Map<Integer,PackageElement> settings = new HashMap<Integer,PackageElement>();
    
    public StreamConfigPackage()   {

        reset();

    }

    public StreamConfigPackage(File directory)  {

        super(directory);
        reset();
    }

    /**
     * Unlike the other constructors this one does not call reset, so the three lists stay null
     * until reset or a setValues method runs.
     */
    public StreamConfigPackage(String packagePath) {

        super(packagePath);

    }

    public StreamConfigPackage(Document doc, String packagePath) throws PackageException {

        // packagePath is assigned again after the superclass constructor, and only then is the
        // document parsed into the fields.
        super(new File(packagePath));

        reset();

        this.packagePath = packagePath;
        setValues(doc);
    }

    public void analyseTransportNodes() throws PackageException
    {
        // Uses the current default host and node list, so it gives meaningful results only after
        // the package has been loaded.
        TransportNodeAnalyzer tn = new TransportNodeAnalyzer(defaultHost.getValue(), nodes);
        tn.analyze();
    }
    
    public void reset() {
        params = new ArrayList<PackageElement>();

        nodes = new ArrayList<PackageElement>();
        
        groups = new ArrayList<PackageElement>();

    }

    /**
     * Requires the properties name and version; a missing or non-numeric version makes new Integer
     * throw NumberFormatException, which becomes SYSTEMTOOLS60008.
     */
    public void exportToDir(Properties key, File targetDir) throws PackageException {

        name = key.getProperty("name");

        try {
            version = new Integer(key.getProperty("version")).intValue();
        }
        catch (NumberFormatException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60008"));
        }

        DBStreamConfigLoader loader = new DBStreamConfigLoader();

        try {
            DBStruct struct = loader.loadStreamConfig(name, version);
            setValues(struct, targetDir);
            if ("yes".equals(key.getProperty("finalise_parameters")))
                finaliseParameters();
            DocumentWriter writer = new DocumentWriter();
            writer.writeXML(this.toDoc(), new File(targetDir, STREAM_XML));
        }
        catch (DBException e) {
            throw new PackageException(e.getMsg());
        }


    }

    public void exportToArchive(Properties key, File targetFile) throws PackageException {

        // The export is written into this package's own directory, and stream.xml from that
        // directory is the only file put into the archive.
        exportToDir(key, directory);

        List<PackageElement> allFiles = new ArrayList<PackageElement>();

        PackageFile xmlPackageFile = new PackageFile(STREAM_XML, null, directory.getAbsolutePath(), directory.getAbsolutePath(), null, null, null);

        ((List) allFiles).add(xmlPackageFile);

        ArchiveHandler archiver = new ArchiveHandler();
        archiver.archive(allFiles, targetFile);
    }
    

    /**
     * targetDir is not read here. The numeric codes passed per list match those used in
     * setValues(Document) and must be kept in step with them.
     */
    public void setValues(DBStruct struct, File targetDir) throws PackageException {
        reset();

        name = struct.getString("Name");
        description = struct.getString("Description");
        defaultHost.setValue(struct.getString("DefaultHost"));
        previousVersion = struct.getInt("PreviousVersion");

        elementHandler.setPackageSettings(struct, settings);
        
        elementHandler.setPackageElements(struct, params, "Params", 8);

        elementHandler.setPackageElements(struct, nodes, "Nodes", 4);
        
        elementHandler.setPackageElements(struct, groups, "Groups", 9);

    }

    /**
     * Returns a map keyed by node name, with the default host under the empty-string key. Each
     * node entry holds a "Parameters" list of its mutable parameters, which may be empty, plus
     * "Host" and "Schedule" only when they are non-null. A node with a duplicate name, or with the
     * name "", replaces the earlier entry.
     */
    public Map getMutableParameters() {
        
        Map mutableMaps = new HashMap();
        
        Map defaultHostMap = new HashMap();
        
        defaultHostMap.put("Host", defaultHost);
        
        mutableMaps.put("", defaultHostMap);
        
        for (int i = 0; i < nodes.size(); i++){
            
            Map mutableMap = new HashMap();
            
            List mutableList = new ArrayList();
            
            // Every element of nodes is assumed to be a PackageNode; any other type throws
            // ClassCastException.
            PackageNode tmpNode = (PackageNode)nodes.get(i);
            
            List tmpList = tmpNode.getParams();

            for(int j = 0; j < tmpList.size(); j++){
                
                PackageParameter tmpParam = (PackageParameter)tmpList.get(j); 
                
                if (tmpParam.isMutable())
                    mutableList.add(tmpParam);
            }

            mutableMap.put("Parameters", mutableList);
            
            Host tmpHost = tmpNode.getHost();
            
            if (tmpHost != null)
                mutableMap.put("Host", tmpHost);

            PackageSchedule tmpSchedule = tmpNode.getSchedule();
            
            if (tmpSchedule != null)
                mutableMap.put("Schedule", tmpSchedule);
                
            mutableMaps.put(tmpNode.getName(), mutableMap);
            
        }
        
        return mutableMaps;
    }
    
    /**
     * Only "name" and "default_host" are recognised; any other key returns null.
     */
    public String getProperty(String name) {

        if (name.equals("name"))
            return this.name;

        if (name.equals("default_host"))
            return defaultHost.getValue();

        return null;
    }

    /**
     * Only "default_host" is handled; other keys are ignored without an error.
     */
    public void setProperty(String name, String value) throws PackageException {

        if (name.equals("default_host"))
            defaultHost.setValue(value);

    }

    public void importPackage(boolean replace) throws PackageException {

        DBStreamConfigInstaller installer = new DBStreamConfigInstaller();

        try {
            // The whole package is converted by toDB and passed to the installer in one call; a
            // DBException is rethrown as a PackageException carrying its message.
            installer.installStreamConfig(toDB());
        }
        catch (DBException e) {
            throw new PackageException(e.getMsg());
        }

    }

    public String getArchiveDefaultName() throws PackageException {

        String newName = replaceSpecialCharactersInName(name);

        // The cleaned name is upper-cased and ".el" is appended.
        return newName.toUpperCase() + ".el";
    }

    protected DBStruct toDB() {

        DBStruct struct = new DBStruct();

        struct.setString("Name", name);
        struct.setString("Description", description);
        struct.setString("DefaultHost", defaultHost.getValue());
        struct.setInt("PreviousVersion", previousVersion);
        // Each call records the JVM user name and the current time as the modifier of the record.
        struct.setString("UserName",System.getProperty("user.name"));
        struct.setDate("ModificationTime", new Date());

        // Settings come out in HashMap order, which is not guaranteed to follow the order of the
        // keys.
        Iterator<PackageElement> settingsIterator = settings.values().iterator();
        while (settingsIterator.hasNext()) {
            PackageElement setting = settingsIterator.next();
            struct.setStruct("Settings", setting.toDB());
        }
        
        elementHandler.packageElementsToDB(struct, params, "Params");

        elementHandler.packageElementsToDB(struct, nodes, "Nodes");
        
        elementHandler.packageElementsToDB(struct, groups, "Groups");


        return struct;
    }

    protected List<PackageElement> getPackageFiles() throws PackageException {

        List<PackageElement> packageFiles = new ArrayList<PackageElement>();

        DocumentWriter writer = new DocumentWriter();
        File file = new File(directory, STREAM_XML);
        // An existing stream.xml is kept as it is, so later changes in memory are not written
        // unless the file is removed first.
        if (!file.exists())
            writer.writeXML(toDoc(), file);

        PackageFile xmlPackageFile = new PackageFile(STREAM_XML, null, directory.getAbsolutePath(), directory.getAbsolutePath(), null, null, null);

        ((List) packageFiles).add(xmlPackageFile);

        return packageFiles;

    }

    protected void setValues(Document doc) throws PackageException {

        reset();

        Element packageRoot = doc.getDocumentElement();

        // previous_version is parsed only when present; when it is absent, previousVersion keeps
        // any earlier value because reset does not touch it.
        String tmp = "";

        name = DomOperations.getValueOfElement("name", packageRoot);
        description = DomOperations.getValueOfElement("description", packageRoot);
        defaultHost.setValue(DomOperations.getValueOfElement("default_host", packageRoot));
        tmp = DomOperations.getValueOfElement("previous_version", packageRoot);

        if (tmp != null)
            previousVersion = (new Integer(tmp)).intValue();

        // Only settings whose elements are present are put into the map; settings loaded earlier
        // remain, because reset does not clear the map.
        Element priorityElement = DomOperations.getElement("priority", packageRoot);
        if (priorityElement != null)
            settings.put(new Integer(PackageElementFactory.PACKAGE_PRIORITY), new PackagePriority(priorityElement)); 

        Element synchronisedCommitElement = DomOperations.getElement("synchronised_commit", packageRoot);
        if (synchronisedCommitElement != null)
            settings.put(new Integer(PackageElementFactory.PACKAGE_SYNCHRONISED_COMMIT), new PackageSynchronisedCommit(synchronisedCommitElement)); 
        
        Element transportCompressElement = DomOperations.getElement("transport_compress", packageRoot);
        if (transportCompressElement != null)
            settings.put(new Integer(PackageElementFactory.PACKAGE_TRANSPORT_COMPRESS), new PackageTransportCompress(transportCompressElement)); 
 
        Element heartbeatRestartElement = DomOperations.getElement("heartbeat_restart", packageRoot);
        if (heartbeatRestartElement != null)
            settings.put(new Integer(PackageElementFactory.PACKAGE_HEARTBEAT_RESTART), new PackageHeartbeatRestart(heartbeatRestartElement)); 
            
        Element bufferThresholdElement = DomOperations.getElement("buffer_threshold", packageRoot);
        if (bufferThresholdElement != null)
            settings.put(new Integer(PackageElementFactory.PACKAGE_BUFFER_THRESHOLD), new PackageBufferThreshold(bufferThresholdElement)); 
            
            
        elementHandler.setPackageElements(packageRoot, params, "parameters", "parameter", 8);

        elementHandler.setPackageElements(packageRoot, nodes, "nodes", "node", 4);

        elementHandler.setPackageElements(packageRoot, groups, "groups", "group", 9);

    }

    protected Document toDoc() throws PackageException {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder documentBuilder;

        Document document = null;

        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();

            Element streamConfigPackage = document.createElement("stream");

            // The root must be attached before setStreamConfig runs, because that method finds it
            // through getDocumentElement.
            document.appendChild(streamConfigPackage);

            setStreamConfig(document);

            elementHandler.setPackageElements(document, streamConfigPackage, params, "parameters");

            elementHandler.setPackageElements(document, streamConfigPackage, nodes, "nodes");

            elementHandler.setPackageElements(document, streamConfigPackage, groups, "groups");

        }
        catch (ParserConfigurationException e) {

            // A parser configuration failure is reported as SYSTEMTOOLS60007 with the cause text.
            throw new PackageException(new ELMessage("SYSTEMTOOLS60007", e.toString()));
        }

        return document;
    }

    private void setStreamConfig(Document document) {
        
        Element streamConfigPackage = document.getDocumentElement();

        DomOperations.setValueOfElement("name", name, streamConfigPackage, document);
        DomOperations.setValueOfElement("description", description, streamConfigPackage, document);
        DomOperations.setValueOfElement("default_host", defaultHost.getValue(), streamConfigPackage, document);
        // previousVersion is always written, as "0" when it was never set, so every document
        // produced here carries the element.
        DomOperations.setValueOfElement("previous_version", "" + previousVersion, streamConfigPackage, document);

        // Settings are appended in a fixed order (priority, synchronised commit, transport
        // compress, heartbeat restart, buffer threshold), and only those present in the map are
        // written.
        PackagePriority priority = (PackagePriority)settings.get(new Integer(PackageElementFactory.PACKAGE_PRIORITY));
        if (priority != null)
            streamConfigPackage.appendChild(priority.toDoc(document));

        PackageSynchronisedCommit synchCommit = (PackageSynchronisedCommit)settings.get(new Integer(PackageElementFactory.PACKAGE_SYNCHRONISED_COMMIT));
        if (synchCommit != null)
            streamConfigPackage.appendChild(synchCommit.toDoc(document));

        PackageTransportCompress compress = (PackageTransportCompress)settings.get(new Integer(PackageElementFactory.PACKAGE_TRANSPORT_COMPRESS));
        if (compress != null)
            streamConfigPackage.appendChild(compress.toDoc(document));

        PackageHeartbeatRestart heartbeatRestart = (PackageHeartbeatRestart)settings.get(new Integer(PackageElementFactory.PACKAGE_HEARTBEAT_RESTART));
        if (heartbeatRestart != null)
            streamConfigPackage.appendChild(heartbeatRestart.toDoc(document));

        PackageBufferThreshold bufferThreshold = (PackageBufferThreshold)settings.get(new Integer(PackageElementFactory.PACKAGE_BUFFER_THRESHOLD));
        if (bufferThreshold != null)
            streamConfigPackage.appendChild(bufferThreshold.toDoc(document));
        
    }

    protected String getNameAndVersion() {

        // Always returns null for this package type.
        return null;
    }

    public void close() {
        super.close();
    }

    public boolean validateHost() throws PackageException {
        DBHostLoader hostLoader=new DBHostLoader();
        List<DBHost> knownHostList;
        try {
            knownHostList = hostLoader.loadHosts(defaultHost.getValue());

            // The host counts as valid when the lookup for the default host value returns at least
            // one entry; a database failure becomes a PackageException.
            if (knownHostList.size()>0)
                return true;
            else
                return false;
        }
        catch (DBException e) {
            throw new PackageException(e.getMsg());
        }
    }
    
    protected void finaliseParameters() {

        Iterator<PackageElement> iter = nodes.iterator();
        
        while (iter.hasNext()) {
            
            // Each node must be a PackageNode; every node finalises its own parameters in place.
            PackageNode node = (PackageNode)iter.next();
            node.finaliseParameters();
        }     
    }
 

    public String getPackageTypeString() {

        return "stream";
    }

}
