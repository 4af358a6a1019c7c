package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.dblib.DBApplicationInstaller;
import com.veldetia.eventlink.core.tools.dblib.DBApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common representation for application packages
 *
 */
public class ApplicationPackage extends ELPackage {

    /** XML file name in directory/archive */
    protected static final String APP_XML = "app.xml";

    /** list of PackageElement(s) for parameters */
    private List<PackageElement> params;

    /** list of PackageElement(s) for messages */
    private List<PackageElement> messages;

    /** list of PackageElement(s) for libraries */
    private List<PackageElement> libs;

    /** list of PackageElement(s) for files */
    private List<PackageElement> files;

    /** list of PackageElement(s) for documents */
    private List<PackageElement> docs;

    /** list of PackageElement(s) for audit keys */
    private List<PackageElement> auditKeys;

    /** name of application */
    private String name;

    /** PackageVersion of application */
    private PackageVersion version;

    /** nodebase of application */
    private String nodeBase;

    /** application description */
    private String description;

    /** node type of application */
    private NodeType nodeType = null;

    public ApplicationPackage() {
        reset();
    }

    /**
     * Creates an application package using the given directory
     *
     * @param packageDir The directory where the source files should be kept
     */
    public ApplicationPackage(File packageDir) {
        super(packageDir);
        reset();
    }

    /**
     * Constructor that loads an application from an XML
     *
     * @param ddoc XML Document containing structure and information
     * @param packageFile File name :Location of Application Package
     * @throws PackageException
     */
    public ApplicationPackage(Document ddoc, String packageFile) throws PackageException {
        // A File built from the path is passed to super, and the raw path string is also kept.
        // Later, setValues(Document) resolves docs and files against packagePath.
        super(new File(packageFile));
        reset();
        this.packagePath = packageFile;
        setValues(ddoc);
    }

    /**
     * This constructor does not call reset, so the element lists stay null until reset or
     * setValues runs.
     */
    public ApplicationPackage(String packagePath) {
        super(packagePath);
    }

    public void reset() {
        params = new ArrayList<PackageElement>();
        messages = new ArrayList<PackageElement>();
        libs = new ArrayList<PackageElement>();
        files = new ArrayList<PackageElement>();
        docs = new ArrayList<PackageElement>();
        auditKeys = new ArrayList<PackageElement>();
    }

    /**
     * Exports the given application version from the database to a directory.
     * @param appName : Name of the application, given on the command line by user
     * @param appVersion : Version of the application, given on the command line by user eg: 4.4.2, 4.4.3
     * @param directory : Target directory of the export.
     */
    public void exportToDir(String appName, String appVersion,  File directory) throws PackageException {
        // first fill a prop with name:=elemName, version:=elemVersion
        Properties key = new Properties();
        key.setProperty("name", appName);
        key.setProperty("version", appVersion);
        try {
            exportToDir(key, directory);
        } finally {
            // close runs even when the export fails, so resources held by the package are released
            // in both cases.
            close();
        }
    }

    /**
     * Export application to directory from DB.
     *
     * @param key - properties file containing app name and version among other things
     * @param targetDir - where the app will be exported : destination
     * @throws PackageException
     */
    @Override
    public void exportToDir(Properties key, File targetDir)  throws PackageException {

        this.name = key.getProperty("name");
        // PackageVersion parses the version string that the user gave, for example "4.4.2".
        this.version = new PackageVersion(key.getProperty("version"));
        DBApplicationLoader loader = new DBApplicationLoader();
        DBStruct appData;
        try {
            // The loader receives the target directory so that files and docs can be written
            // there. setValues(appData, targetDir) then refers to those copies.
            appData = loader.loadApplication(targetDir.getAbsolutePath(), name, version.getMajor(), version.getMinor(), version.getDefect(), version.getPatch());
            setValues(appData, targetDir);

            // save to xml file
            DocumentWriter docWriter = new DocumentWriter();
            // app.xml is written after setValues, so it describes the data just loaded.
            docWriter.writeXML(toDoc(), new File(targetDir, APP_XML));
        } catch (DBException e) {
            throw new PackageException(e.getMsg());
        }
    }

    /**
     * Export application to archive from DB.
     *
     * @param appName name of the application
     * @param appVersion version of the application
     * @param archiveFile EL archive file
     * @throws PackageException
     */
    public void exportToArchive(String appName, String appVersion,	File archiveFile) throws PackageException {
        // first fill a prop with name:=elemName, version:=elemVersion
        Properties key = new Properties();
        key.setProperty("name", appName);
        key.setProperty("version", appVersion);
        try {
            exportToArchive(key, archiveFile);
        } finally {
            close();
        }
    }

    /**
     * Export application to archive from DB.
     *
     * @param key - properties file containing app name and version among other things
     * @param archiveFile EL archive file
     * @throws PackageException
     */
    @Override
    public void exportToArchive( Properties key, File archiveFile) throws PackageException {

        // First export to a directory
        exportToDir(key, directory);

        List<PackageElement> exportFiles = new ArrayList<PackageElement>();
        exportFiles.addAll(files);
        exportFiles.addAll(docs);

        PackageFile xmlFile = new PackageFile( APP_XML, null, this.directory.getAbsolutePath(), directory.getAbsolutePath(), null, null, null);
        exportFiles.add(xmlFile);

        ArchiveHandler ah = new ArchiveHandler();
        ah.archive(exportFiles, archiveFile);
    }

    @Override
    public void setValues(DBStruct appData, File tmpDir) throws PackageException {
        // The lists are cleared first so that loading twice does not append duplicate elements.
        reset();
        name = appData.getString("AppName");
        version = new PackageVersion(appData.getStruct("App"));
        nodeBase = appData.getString("NodeBase");
        description = appData.getString("Description");

        try {
            nodeType = new NodeType(appData.getString("NodeType"));
        } catch (NodeException e) {
            throw new PackageException(e.getMsg());
        }

        // The numeric last argument is passed to elementHandler unchanged for each element kind.
        // The same kind gets the same number in setValues(Document).
        elementHandler.setPackageElements(appData, params, "Params", 5);
        elementHandler.setPackageElements(appData, messages, "Messages", 3);
        elementHandler.setPackageElements(appData, libs, "Libs", 12);
        elementHandler.setPackageElements(appData, auditKeys, "AuditKeys", 18);
        elementHandler.setDocs(appData, docs, tmpDir);
        elementHandler.setFiles(appData, files, tmpDir);
    }

    @Override
    public Map getMutableParameters() {
        return new HashMap();
    }

    @Override
    public String getProperty(String name) {
        return null;
    }

    @Override
    public void importPackage(boolean force) throws PackageException, AlreadyInstalledException {

        DBApplicationInstaller installer = new DBApplicationInstaller();
        try {
            installer.installApplication(toDB(), force);
        } catch (DBException e) {
            throw new PackageException(e.getMsg());
        }
    }

    @Override
    public void setProperty(String name, String value) throws PackageException {

    }

    @Override
    protected List<PackageElement> getPackageFiles() throws PackageException {
        List<PackageElement> exportFiles = new ArrayList<PackageElement>();
        DocumentWriter docWriter = new DocumentWriter();

        // A new temporary directory replaces this.directory, and app.xml is written there. The
        // PackageFile entry for it targets packagePath.
        this.directory = createTmpDir();
        File appXML = new File( directory, APP_XML);
        docWriter.writeXML(toDoc(), appXML);
        exportFiles.addAll(files);
        exportFiles.addAll(docs);

        PackageFile xmlFile = new PackageFile(APP_XML, null, this.directory.getAbsolutePath(), packagePath, null, null, null);
        exportFiles.add(xmlFile);
        return exportFiles;
    }

    protected void setValues(Document ddoc)  throws PackageException {
        reset();
        Element root = ddoc.getDocumentElement();
        Element e;

        name = DomOperations.getValueOfElement("name", root);

        e = DomOperations.getElement("version", root);
        version = new PackageVersion(e);

        description = DomOperations.getValueOfElement("description", root);
        nodeBase = DomOperations.getValueOfElement("nodebase", root);

        Element nodeTypeElem = DomOperations.getElement("type", root);
        if (nodeTypeElem != null) {
            nodeType = new NodeType(nodeTypeElem);
        } else {
            nodeType = new NodeType();
        }

        elementHandler.setPackageElements(root, libs, "libraries", "library", 12);
        elementHandler.setPackageElements(root, params, "parameters", "parameter", 5);
        elementHandler.setPackageElements(root, messages, "messages", "message", 3);
        elementHandler.setPackageElements(root, auditKeys, "auditkeys", "auditkey", 18);
        elementHandler.setDocs(root, docs, packagePath);
        elementHandler.setFiles(root, files, packagePath);
    }

    @Override
    protected Document toDoc() throws PackageException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
        } catch (ParserConfigurationException e) {
            throw new PackageException(new ELMessage( "SYSTEMTOOLS60007", e.toString()));
        }
        Element root = doc.createElement("application");
        doc.appendChild(root);
        // The root element must already be appended, because setApplication looks it up through
        // doc.getDocumentElement().
        setApplication(doc);

        elementHandler.setPackageElements(doc, root, libs, "libraries");
        elementHandler.setPackageElements(doc, root, params, "parameters");
        elementHandler.setPackageElements(doc, root, messages, "messages");
        elementHandler.setPackageElements(doc, root, auditKeys, "auditkeys");
        elementHandler.setPackageElements(doc, root, docs, "docs");
        elementHandler.setPackageElements(doc, root, files, "files");
        return doc;
    }

    @Override
    public String getArchiveDefaultName() throws PackageException {
        String ver = version.toString();
        ver = ver.replace(' ', '_');
        String tmpStr = getOSString(files);
        // The == "" test compares references, so an empty string made elsewhere still adds a
        // trailing "_". Example: name "My App" at version "1 2" with OS string "LINUX" gives
        // something like "MY_APP-1_2_LINUX.el", depending on replaceSpecialCharactersInName.
        String out = replaceSpecialCharactersInName(name) + "-" + ver + ((tmpStr == "") ? "" : "_" + tmpStr);
        out = out.toUpperCase();
        return out + ".el";
    }

    @Override
    protected DBStruct toDB() {
        DBStruct dbs = new DBStruct();
        dbs.setString("AppName", name);
        DBStruct appDB = version.toDB();
        dbs.addStruct("App", appDB);
        dbs.setString("NodeBase", nodeBase);
        dbs.setString("Description", description);
        // The installing user and the current time are recorded with every import.
        dbs.setString("UserName", System.getProperty("user.name"));
        dbs.setDate("ModificationTime", new Date());
        dbs.setString("NodeType", nodeType.toDB());

        elementHandler.packageElementsToDB(dbs, params, "Params");
        elementHandler.packageElementsToDB(dbs, messages, "Messages");
        elementHandler.packageElementsToDB(dbs, libs, "Libs");
        elementHandler.packageElementsToDB(dbs, auditKeys, "AuditKeys");
        elementHandler.packageElementsToDB(dbs, files, "Files");
        elementHandler.packageElementsToDB(dbs, docs, "Docs");
        return dbs;
    }

    private void setApplication(Document doc) {
        Element root = doc.getDocumentElement();
        DomOperations.setValueOfElement("name", name, root, doc);

        Element versionElement = version.toDoc(doc);
        root.appendChild(versionElement);

        DomOperations.setValueOfElement("description", description, root, doc);
        DomOperations.setValueOfElement("nodebase", nodeBase, root, doc);

        Element nodeTypeElement = nodeType.toDoc(doc);
        root.appendChild(nodeTypeElement);
    }

    /**
     * @return The name and version of the application with '_' as delimiters
     */
    @Override
    protected String getNameAndVersion() {
        String ver = version.toString();
        ver = ver.replace(' ', '_');
        return name + "-" + ver;
    }

    /**
     * Releases all resources related to the application (e.g. temporary files)
     */
    @Override
    public void close() {
        super.close();
    }

    @Override
    public boolean validateHost() throws PackageException {
        return true;
    }

    @Override
    public String getPackageTypeString() {
        return "app";
    }
}
