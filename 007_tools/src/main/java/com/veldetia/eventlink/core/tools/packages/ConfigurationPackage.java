package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.dblib.DBConfigurationInstaller;
import com.veldetia.eventlink.core.tools.dblib.DBConfigurationLoader;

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
 * A configuration package held in memory, which can be filled from the database or from a cfg.xml
 * document and written back to either one.
 */
public class ConfigurationPackage extends ELPackage {

	protected static final String CFG_XML		= "cfg.xml";

	private String name = null;
	private PackageVersion version = null;
	private String nodeBase = null;
	private String description = null;
	private PackageMinApplication applicationPackageVersion = null;
	private NodeType nodeType = null;
	private NodeFlags nodeFlags = null;
	private PackageScalability scalability = null;
	private List<PackageElement> params;
	private List<PackageElement> messages;
	private List<PackageElement> libs;
	private List<PackageElement> files;
	private List<PackageElement> docs;
	private List<PackageElement> storages;
	private List<PackageElement> links;
	private List<PackageElement> auditKeys;

	public ConfigurationPackage(){
		reset();
	}

	/**
	 * Constructor for a configuration package
	 * @param dir directory where the package is found
	 */
	public ConfigurationPackage( File dir ){
		super( dir );
		reset();
	}

	/**
	 * Constructor for a configuration package
	 * @param doc input containing the settings
	 * @param packagePath input containing the path where the files are found
	 * @exception PackageException raised in case of an error with the arguments
	 */
	public ConfigurationPackage( Document doc, String packagePath ) throws PackageException {
		super( new File( packagePath ));
		reset();
		this.packagePath = packagePath;
		setValues( doc );
	}
			
	/**
	 * This constructor does not call reset(), so all element lists stay null until setValues or
	 * reset runs.
	 */
	public ConfigurationPackage( String packagePath ){
		super( packagePath );
	}

	/**
	 * Replaces every element list with a fresh empty list. The setValues methods call it first so
	 * that repeated loads do not append to earlier contents.
	 */
	public void reset(){
		params = new ArrayList<PackageElement>();	
		messages = new ArrayList<PackageElement>();	
		libs = new ArrayList<PackageElement>();	
		files = new ArrayList<PackageElement>();	
		docs = new ArrayList<PackageElement>();	
		storages = new ArrayList<PackageElement>();
		links =  new ArrayList<PackageElement>();
		auditKeys =  new ArrayList<PackageElement>();
	}
	
	
	/**
	 * exports a configuration package to an archive
	 * @param configurationName input containing the name of the configuration package
	 * @param configurationVersion input containing the version of the configuration package
	 * @param archivedDirectory input containing the archive file to write
	 * @exception PackageException raised is case of an io error when reading or writing the structure
	 */
	public void exportToArchive(String configurationName, String configurationVersion, File archivedDirectory)
	throws PackageException {
	 // The key carries only name and version, which exportToDir(Properties, File) reads back.
	 Properties key = new Properties();
     key.setProperty("name", configurationName );
     key.setProperty("version", configurationVersion);
	 try{
	 	exportToArchive(key, archivedDirectory);
	 }
	 finally{
	 	// close() runs even when the export fails.
	 	close();
	 }
	}
	
	/**
	 * exports the configuration structure to an archive
	 * @param key input containing the unique structure
	 * @param archivedDirectory input containing the archive file to write
	 * @exception PackageException raised is case of an io error when reading or writing the structure
	 */
	public void exportToArchive(Properties key, File archivedDirectory) throws PackageException {
		
		// Writes cfg.xml into the package's own directory field, not into archivedDirectory, so
		// the archive entry added below points at that same directory.
		exportToDir(key, directory );
		List<PackageElement> allFiles = new ArrayList<>();
		allFiles.addAll( files );
		allFiles.addAll( docs );
		PackageFile xmlPackageFile = new PackageFile( CFG_XML, null, directory.getAbsolutePath(), directory.getAbsolutePath(), null, null, null );
		allFiles.add( xmlPackageFile );
		ArchiveHandler archiver = new ArchiveHandler();
		archiver.archive( allFiles, archivedDirectory );
	}

	
	/**
	 * exports a configuration package to a directory
	 * @param configurationName input containing the name of the configuration package
	 * @param configurationVersion input containing the version of the configuration package
	 * @param directory input containing the directory where the package is written
	 * @exception PackageException raised is case of an io error when reading or writing the structure
	 */
	public void exportToDir(String configurationName, String configurationVersion, File directory)
	throws PackageException {
	 Properties key = new Properties();
     key.setProperty("name", configurationName );
     key.setProperty("version", configurationVersion);
	 try{
	 	exportToDir(key, directory);
	 }
	 finally{
	 	close();
	 }
	}

	/**
	 * exports the configuration structure to a directory in packaged format
	 * @param key input containing the unique structure
	 * @param directory input containing the directory where the files are found
	 * @exception PackageException raised is case of an io error when reading or writing the structure
	 */
	public void exportToDir(Properties key, File directory) throws PackageException {
		
		name = key.getProperty( "name" );
		// A missing "version" property reaches PackageVersion as null.
		version = new PackageVersion( key.getProperty( "version" ));

		DBConfigurationLoader loader = new DBConfigurationLoader();
		try{
			DBStruct configuration = loader.loadConfiguration(
				directory.getAbsolutePath(),
				name,
				version.getMajor(),
				version.getMinor(),
				version.getDefect(),
				version.getPatch());

			/* construct configuration package by DBStruct */
			setValues(configuration, directory);
			
			DocumentWriter writer = new DocumentWriter();
			writer.writeXML( toDoc(), new File( directory, CFG_XML ));
			
		} catch (DBException e){
			throw new PackageException( e.getMsg() );
		}

	}

	/**
	 * constructs the configuration package by a set of files and the DBStruct representation
	 * @param configurationStruct input containing the configuration in DBStruct format
	 * @param directory input containing the directory where the files se found
	 * @exception PackageException raised if an error occurs when reading or writing the documents
	 */
	public void setValues(DBStruct configurationStruct, File directory) throws PackageException {
		
		reset();

		nodeBase 		= configurationStruct.getString("NodeBase");
		description 	= configurationStruct.getString("Description");
		
		DBStruct scalStruct = configurationStruct.getStruct( "Scalability" );
		if (scalStruct != null){
			scalability     = new PackageScalability( scalStruct );
		}
		name      		= configurationStruct.getString("Name");
		// The name and version read here replace the values set from the key in exportToDir.
		version			= new PackageVersion(configurationStruct.getStruct("Cfg"));
		
		DBStruct app = configurationStruct.getStruct( "App" );
		if (app != null) applicationPackageVersion	= new PackageMinApplication( app );
		
		try {
			nodeType = new NodeType( configurationStruct.getString( "NodeType" ) );
			nodeFlags = new NodeFlags( configurationStruct.getString( "NodeFlags" ) );
		} catch (NodeException e){
			throw new PackageException( e.getMsg() );
		}
		
		// Each trailing number is passed to the element handler alongside its section name. The
		// same number goes with the same section in the XML reader below.
		elementHandler.setPackageElements( configurationStruct, params,   "Params",   5 );
		elementHandler.setPackageElements( configurationStruct, messages, "Messages", 3 );
		elementHandler.setPackageElements( configurationStruct, libs,     "Libs",     12 );
		elementHandler.setPackageElements( configurationStruct, storages, "Storages", 7 );
		elementHandler.setPackageElements( configurationStruct, links,    "Links",    2 );
		elementHandler.setPackageElements( configurationStruct, auditKeys, "AuditKeys",  18 );

		elementHandler.setDocs( configurationStruct, docs, directory );
		elementHandler.setFiles( configurationStruct, files, directory );
		
	}

	/**
	 * get the configurations mutable parameters
	 * @return the set of the configurations parameters that can be modified on the server side
	 */
	public Map getMutableParameters(){
		Map map = new HashMap();
		return map;
	}
	
	public String getProperty(String propertyName){
		return null;
	}
	
	public void setProperty(String name, String value) throws PackageException {
		return;
	}
	
	/**
	 * imports the configuration package 
	 * @param overwrite input containing if database version of the configuraton should be overwritten
	 * @exception PackageException raised is case of an io error when reading or writing the structure
	 */
	public void importPackage(boolean overwrite) throws PackageException, AlreadyInstalledException {
		DBConfigurationInstaller installer = new DBConfigurationInstaller();
		try{
			installer.installConfiguration(toDB(), overwrite);
		} catch (DBException e){
			throw new PackageException(e.getMsg());
		}
	}

	/** 
	 * Creates the default dbarchive name from the configurations contents
	 * @return default name of the dbarchive 
	 * @throws PackageException 
	 */
	public String getArchiveDefaultName() throws PackageException{
		String versionString = version.toString();
		versionString = versionString.replace(' ' , '_');
		String os = getOSString(files);
		// The os == "" test compares references, so only the same string instance gives the short
		// form. For name "abc", version "1 2" and os "x", the result is ABC-1_2_X.el.
		String newName = replaceSpecialCharactersInName(name) + "-" + versionString + (os == "" ? "" : "_" + os);
		return newName.toUpperCase() + ".el";
	}
	
	protected DBStruct toDB(){

		DBStruct configurationStruct = new DBStruct();
		configurationStruct.setString( "Name", name );
		
		DBStruct cfgStruct = version.toDB();
		configurationStruct.addStruct( "Cfg", cfgStruct );
		
		// Scalability is written only when it is set.
		if (scalability != null)
			configurationStruct.setStruct( "Scalability", scalability.toDB() );
		configurationStruct.setString( "NodeBase", nodeBase);
		configurationStruct.setString( "Description", description );
		// The installing OS user and the current time are stamped on every import.
		configurationStruct.setString( "UserName", System.getProperty( "user.name" ));
		configurationStruct.setDate( "ModificationTime", new java.util.Date());
		if ( applicationPackageVersion != null ){
			DBStruct appStruct = applicationPackageVersion.toDB();
			configurationStruct.addStruct( "App", appStruct );
		}
		
		configurationStruct.setString( "NodeType", nodeType.toDB() );
		configurationStruct.setString( "NodeFlags", nodeFlags.toDB() );

		// This writes Scalability a second time with the same value.
		if (scalability != null)
			configurationStruct.setStruct( "Scalability", scalability.toDB() );

		elementHandler.packageElementsToDB( configurationStruct,   params,     "Params" );
		elementHandler.packageElementsToDB( configurationStruct, messages,   "Messages" );
		elementHandler.packageElementsToDB( configurationStruct,     libs,     "Libs" );
		// Files and Docs are written to the database here, but setValues(DBStruct, File) fills
		// them through setDocs and setFiles, not as plain elements.
		elementHandler.packageElementsToDB( configurationStruct,    files,    "Files" );
		elementHandler.packageElementsToDB( configurationStruct,     docs,     "Docs" );
		elementHandler.packageElementsToDB( configurationStruct, storages, "Storages" );
		elementHandler.packageElementsToDB( configurationStruct,    links,    "Links" );
		elementHandler.packageElementsToDB( configurationStruct, auditKeys, "AuditKeys" );
		
		return configurationStruct;
	}

	/**
	 * Constructs a list containing all the files of the package as PackageFile objects 
	 * and adds to it the PackageFile object of the XML file
	 * @throws PackageException
	 * @return a list of PackageFile objects
	 */
	protected List<PackageElement> getPackageFiles() throws PackageException{
		
		List<PackageElement> packageFiles = new ArrayList<PackageElement>();
		
		DocumentWriter writer = new DocumentWriter();
		// This replaces the directory field with a new temporary directory, so later exports
		// through this object use it.
		directory = createTmpDir();
		File file = new File(directory, CFG_XML);
		Document doc = toDoc();
		writer.writeXML(doc, file);
		
		packageFiles.addAll(files);
		packageFiles.addAll(docs);
		// The XML entry's source is the temporary directory, while its target is packagePath.
		PackageFile xmlPackageFile = new PackageFile( CFG_XML, null, directory.getAbsolutePath(), packagePath, null, null, null );
		packageFiles.add(xmlPackageFile);

		return packageFiles;
	}
	

	/**
	 * Loads from a cfg.xml DOM. A missing scalability gets a default of type "N", and a missing
	 * type gets a default NodeType.
	 */
	protected void setValues(Document packageDomDoc) throws PackageException{
		
		reset();
		
		Element root = packageDomDoc.getDocumentElement();

		name = DomOperations.getValueOfElement("name", root);
		Element e= DomOperations.getElement("version", root);
		version = new PackageVersion(e);
		description = DomOperations.getValueOfElement("description", root);
		nodeBase = DomOperations.getValueOfElement("nodebase", root);

		Element scalElement = DomOperations.getElement( "scalability", root );
		if ( scalElement != null )
			scalability = new PackageScalability( scalElement );
		else{
			// default scalability when the package has no scalability element
			scalability = new PackageScalability();
			scalability.setType("N");
		}
		
		Element application =  DomOperations.getElement("application", root);
		if (application != null)  applicationPackageVersion  = new PackageMinApplication(application);
		
		Element tmpNodeType = DomOperations.getElement( "type", root );
		if (tmpNodeType != null) nodeType = new NodeType( tmpNodeType );
		else nodeType = new NodeType();
		
		// NodeFlags is built even when the attributes element is absent, in which case null is
		// passed.
		nodeFlags = new NodeFlags( DomOperations.getElement( "attributes", root ) );
		
		elementHandler.setPackageElements( root, libs,     "libraries",    "library",   12 );
		elementHandler.setPackageElements( root, params,   "parameters",   "parameter", 5 );
		elementHandler.setPackageElements( root, messages, "messages",     "message",   3 );
		elementHandler.setPackageElements( root, storages, "storages",     "storage",   7 );
		elementHandler.setPackageElements( root, links,    "links",        "link",      2 );
		elementHandler.setPackageElements( root, auditKeys,  "auditkeys",   "auditkey",  18 );
		// Docs and files are resolved against packagePath, which is null for the File and
		// no-argument constructors.
		elementHandler.setDocs( root, docs, packagePath );
		elementHandler.setFiles( root, files, packagePath );
		
	}

	/**
	 * Builds a document rooted at "configuration", with header values first and then the element
	 * sections in a fixed order.
	 */
	protected Document toDoc() throws PackageException {
		
		/* start building the XML data */
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		Document document = null;
		
		try{
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			
			document = documentBuilder.newDocument();
			Element cfgPackage = document.createElement("configuration");
			document.appendChild(cfgPackage);
	
			// Must run after the root is appended, because setConfiguration reads it back through
			// getDocumentElement().
			setConfiguration(document);
	
			elementHandler.setPackageElements( document, cfgPackage, libs,    "libraries" );
			elementHandler.setPackageElements( document, cfgPackage, params,  "parameters" );
			elementHandler.setPackageElements( document, cfgPackage, messages,"messages" );
			elementHandler.setPackageElements( document, cfgPackage, docs,    "docs" );
			elementHandler.setPackageElements( document, cfgPackage, files,   "files" );
			elementHandler.setPackageElements( document, cfgPackage, storages,"storages" );
			elementHandler.setPackageElements( document, cfgPackage, links,   "links" );
			elementHandler.setPackageElements( document, cfgPackage, auditKeys,   "auditkeys" );
			
		} catch (ParserConfigurationException e){
			throw new PackageException( new ELMessage("SYSTEMTOOLS60007", e.toString() ) );
		}
		
		return document;
	}

	/**
	 * setter method for configuration and it constructor elements
	 * @param document input containing the configurations settings
	 */
	private void setConfiguration(Document document){

		Element cfgPackage = document.getDocumentElement();
		DomOperations.setValueOfElement("name", name, cfgPackage, document);

		// The child order is name, version, description, type, optional application, optional
		// nodebase, attributes, scalability.
		Element elementVersion = version.toDoc(document);
		cfgPackage.appendChild(elementVersion);

		DomOperations.setValueOfElement("description", description, cfgPackage, document);

		Element tmpNodeType = nodeType.toDoc( document );
		cfgPackage.appendChild( tmpNodeType );

		if (applicationPackageVersion != null){
			Element tmpApplicationVersion = applicationPackageVersion.toDoc( document );
			cfgPackage.appendChild(tmpApplicationVersion);
		}
		
		if (nodeBase != null)
			DomOperations.setValueOfElement("nodebase", nodeBase, cfgPackage, document);

		Element tmpNodeFlags = nodeFlags.toDoc( document );
		cfgPackage.appendChild( tmpNodeFlags );

		// Scalability can be null after loading from a DBStruct without Scalability, in which case
		// it is left out.
		if (scalability != null){
			Element scalabilityTmp = scalability.toDoc( document );
			cfgPackage.appendChild( scalabilityTmp );
		}

	}
	
	protected String getNameAndVersion(){
		String versionString = version.toString();
		versionString = versionString.replace(' ' , '_');
		return name + "-" + versionString;
	}

	public void close(){
		super.close();
	}

	@Override
	public boolean validateHost() throws PackageException {
		/* cfg packages are not validated against the host */
		return true;
	}

	@Override
	public String getPackageTypeString() {
		return "cfg";
	}

}
