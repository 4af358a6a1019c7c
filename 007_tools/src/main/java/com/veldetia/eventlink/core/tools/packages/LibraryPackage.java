package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.dblib.DBLibraryInstaller;
import com.veldetia.eventlink.core.tools.dblib.DBLibraryLoader;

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
 * Implements operations on LIBRARY package.
 * 
 */
public class LibraryPackage extends ELPackage {

	protected static final String LIB_XML = "lib.xml";
	/**
	 * Limit used when no prefix is stored and the name becomes the prefix. For example,
	 * "CustomerBillingLib" (18 characters) is cut to "CustomerBilling" (15).
	 */
	private static final int PREFIX_MAX_LENGTH = 15;

	/**
	 * Element lists filled by either setValues overload and replaced with empty lists by reset.
	 */
	private List<PackageElement> params;
	private List<PackageElement> messages;
	private List<PackageElement> files;
	private List<PackageElement> docs;
	private List<PackageElement> auditKeys;
	private List<PackageElement> libs;
	private String name;
	private String prefix;
	private PackageVersion version;

	public LibraryPackage() {
		reset();
	}

	public LibraryPackage(File dir) {
		super(dir);
		reset();
	}

	/**
	 * This superclass constructor sets only the path, so directory stays null for packages built
	 * this way.
	 */
	public LibraryPackage(String packagePath) {
		super(packagePath);
		reset();
	}

	public LibraryPackage(Document doc, String packagePath) 
			throws PackageException {
		super(new File(packagePath));
		reset();
		// Replaces the absolute path set by super with the string as given. setValues(Document)
		// then resolves docs and files against it, so this assignment must come first.
		this.packagePath = packagePath;
		this.setValues(doc);
	}

	/**
	 * Only the lists are renewed; name, prefix and version keep their previous values until a
	 * setValues overwrites them.
	 */
	public void reset() {
		params = new ArrayList<PackageElement>();
		messages = new ArrayList<PackageElement>();
		files = new ArrayList<PackageElement>();
		docs = new ArrayList<PackageElement>();
		auditKeys = new ArrayList<PackageElement>();
		libs = new ArrayList<PackageElement>();
	}
	
	/**
	 * close() runs whether or not the export succeeds, which removes this package's temporary
	 * directory if it has one.
	 */
	public void exportToDir(String libName, String libVersion, File directory)
			throws PackageException {
		Properties properties = new Properties();
		properties.setProperty("name", libName);
		properties.setProperty("version", libVersion);
		try {
			exportToDir(properties, directory);
		} finally {
			close();
		}

	}

	public void exportToDir(Properties key, File directory) throws PackageException {
		this.name = key.getProperty("name");
		// The version text is parsed once, and its major, minor, defect and patch parts select the
		// library row for the loader.
		this.version = new PackageVersion(key.getProperty("version"));

		DBLibraryLoader loader = new DBLibraryLoader();
		try {
			DBStruct struct = loader.loadLibrary(directory.getAbsolutePath(),
					this.name, this.version.getMajor(), this.version.getMinor(),
					this.version.getDefect(), this.version.getPatch());
			// The struct's docs and files are resolved against the target directory, and lib.xml
			// is then written into that same directory.
			this.setValues(struct, directory);
			
			DocumentWriter writer = new DocumentWriter();
			writer.writeXML(toDoc(), new File(directory, LIB_XML));
		}catch (DBException e) {
			throw new PackageException( e.getMsg());
		}
	}

	public void exportToArchive(String libName, String libVersion, File packageArchive)
			throws PackageException {
		Properties properties = new Properties();
		properties.setProperty("name", libName);
		properties.setProperty("version", libVersion);
		try {
			this.exportToArchive(properties, packageArchive);
		} finally {
			close();
					
		}
		
	}

	@Override
	public void exportToArchive(Properties key, File packageArchive) throws PackageException {
		// Exports into this.directory, which is a fresh temporary directory for the no-argument
		// constructor. The archive then gets files, docs and the lib.xml written there;
		// parameters, messages, audit keys and libraries travel only inside lib.xml.
		exportToDir(key, this.directory);
		List<PackageElement> allFiles = new ArrayList<PackageElement>();
		allFiles.addAll(files);
		allFiles.addAll(docs);
		PackageFile xmlPackageFile = new PackageFile(LIB_XML, null,
				directory.getAbsolutePath(), directory.getAbsolutePath(), null,
				null, null);
		allFiles.add(xmlPackageFile);
		ArchiveHandler archiver = new ArchiveHandler();
		archiver.archive(allFiles, packageArchive);
	}

	@Override
	public void setValues(DBStruct struct, File directory) 
	throws PackageException {
		// Clearing first stops a repeated import from appending to the lists of an earlier one.
		reset();
		
		name = struct.getString("LibName");
		prefix = struct.getString("LibParamPrefix");
		
		if (prefix == null) {
			prefix = name;
			
			if (prefix.length() > PREFIX_MAX_LENGTH)
				prefix = prefix.substring(0, PREFIX_MAX_LENGTH);
		}
		
		version = new PackageVersion(struct.getStruct("Lib"));
		
		// Each element kind is paired with the same numeric code here and in setValues(Document):
		// Params 5, Messages 3, AuditKeys 18, Libs 12.
		elementHandler.setPackageElements(struct, params, "Params", 5);
		elementHandler.setPackageElements(struct, messages, "Messages", 3);
		elementHandler.setPackageElements(struct, auditKeys, "AuditKeys", 18);
		elementHandler.setPackageElements(struct, libs, "Libs", 12);
		elementHandler.setDocs(struct, docs, directory);
		elementHandler.setFiles(struct, files, directory);
		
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
	public void setProperty(String name, String value)
			throws PackageException {
	}

	@Override
	public void importPackage(boolean replace) throws PackageException, AlreadyInstalledException {
		DBLibraryInstaller installer = new DBLibraryInstaller();
		try {
			// The struct is rebuilt by toDB on every call, and replace is passed straight to the
			// installer.
			installer.installLibrary(toDB(), replace);
		} catch (DBException e) {
			throw new PackageException( e.getMsg());
		} 
	}

	@Override
	public String getArchiveDefaultName() throws PackageException {
		// Spaces in the version text become underscores, non-word characters in the name become
		// underscores, and an OS suffix is added only when some file names an OS other than AnyOS.
		// For example, name "my lib", version text "1.0" and no OS give "MY_LIB-1.0.el"; the
		// extension stays lowercase because it is appended after toUpperCase.
		String versionString = version.toString();
		versionString = versionString.replace(' ', '_');
		String os = getOSString(files);
		String newName = replaceSpecialCharactersInName(name) + "-" + versionString + (os=="" ? "" : "_" + os);
		return (newName.toUpperCase() + ".el");
	}
	
	@Override
	protected DBStruct toDB() {
		DBStruct struct = new DBStruct();
		struct.setString("LibName", name);
		struct.setString("LibParamPrefix", prefix);

		DBStruct libStruct = version.toDB();
		struct.addStruct("Lib", libStruct);

		// UserName and ModificationTime come from the running process and the current clock, so
		// two calls give different structs.
		struct.setString("UserName", System.getProperty("user.name"));
		struct.setDate("ModificationTime", new Date());
		
		elementHandler.packageElementsToDB(struct, params, "Params");
		elementHandler.packageElementsToDB(struct, messages, "Messages");
		elementHandler.packageElementsToDB(struct, auditKeys, "AuditKeys");
		elementHandler.packageElementsToDB(struct, libs, "Libs");
		elementHandler.packageElementsToDB(struct, files, "Files");
		elementHandler.packageElementsToDB(struct, docs, "Docs");
		
		return struct;
	}

	@Override
	protected List<PackageElement> getPackageFiles() throws PackageException {
		List<PackageElement> packageFiles = new ArrayList<PackageElement>();
		DocumentWriter writer = new DocumentWriter();
		
		// Each call replaces directory with a new temporary directory holding a freshly written
		// lib.xml. ELPackage.archive closes the package afterwards, which removes that directory.
		directory = createTmpDir();
		File file = new File(directory, LIB_XML);
		
		writer.writeXML(toDoc(), file);
		
		packageFiles.addAll(files);
		packageFiles.addAll(docs);
		// The descriptor entry is sourced from the temporary directory but carries packagePath,
		// while files and docs keep the locations set when they were read.
		PackageFile xmlPackageFile  = new PackageFile( LIB_XML, null, directory.getAbsolutePath(), packagePath , null, null, null);
		packageFiles.add( xmlPackageFile );
		return packageFiles;
	}
	
	protected void setValues(Document doc) throws PackageException {

		reset();

		Element packageRoot = doc.getDocumentElement(); //root element

		name = DomOperations.getValueOfElement("name", packageRoot);
		prefix = DomOperations.getValueOfElement("param_prefix", packageRoot);
		
		// Same fallback as the DBStruct overload: without a param_prefix element the name, cut to
		// PREFIX_MAX_LENGTH, serves as the prefix.
		if (prefix == null) {
			prefix = name;
			
			if (prefix.length() > PREFIX_MAX_LENGTH)
				prefix = prefix.substring(0, PREFIX_MAX_LENGTH);

		}
		Element e = DomOperations.getElement("version", packageRoot);
		version = new PackageVersion(e);

		elementHandler.setPackageElements(packageRoot, messages, "messages", "message", 3);
		elementHandler.setPackageElements(packageRoot, params, "parameters", "parameter", 5);
		elementHandler.setPackageElements(packageRoot, auditKeys, "auditkeys", "auditkey", 18);
		elementHandler.setPackageElements(packageRoot, libs, "libraries", "library", 12);
		// Docs and files are resolved against packagePath, so callers must set it before calling
		// this method.
		elementHandler.setDocs(packageRoot, docs, packagePath);
		elementHandler.setFiles(packageRoot, files, packagePath);

	}

	/**
	 * Create XML representation of the package.
	 * 
	 * @return W3C DOM document.
	 * @throws PackageException if the document can't be created
	 */
	protected Document toDoc() throws PackageException{

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();

		Document document = null;
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();

			document = documentBuilder.newDocument();

			Element libPackage = document.createElement("library");
			// The root must be appended before setLibrary, which finds it through
			// getDocumentElement.
			document.appendChild(libPackage);
			
			setLibrary(document);
			
			elementHandler.setPackageElements(document, libPackage, params, "parameters");
			elementHandler.setPackageElements(document, libPackage, messages, "messages");
			elementHandler.setPackageElements(document, libPackage, auditKeys, "auditkeys");
			elementHandler.setPackageElements(document, libPackage, libs, "libraries");
			elementHandler.setPackageElements(document, libPackage, docs, "docs");
			elementHandler.setPackageElements(document, libPackage, files, "files");

		} catch (ParserConfigurationException e) {
			// A parser configuration failure is reported as SYSTEMTOOLS60007 with the exception
			// text.
			throw new PackageException( new ELMessage( "SYSTEMTOOLS60007", e.toString() ) );
		}
		
		return document;
	}
	
	private void setLibrary(Document document) {
		Element libPackage = document.getDocumentElement(); //root element
		DomOperations.setValueOfElement("name",name, libPackage, document);
		DomOperations.setValueOfElement("param_prefix",prefix, libPackage, document);
		Element elementVersion = version.toDoc(document);
		libPackage.appendChild(elementVersion);
	}

	@Override
	protected String getNameAndVersion() {
		// Unlike getArchiveDefaultName, this leaves the name unsanitized and uses no OS or case
		// change. ELPackage.getFiles uses it as a subfolder name, so "core" with version text
		// "1.0" becomes "core-1.0".
		String versionString = version.toString();
		versionString = versionString.replace(' ', '_');
		return name + "-" + versionString;
	}
	
	/**
	 * Removes any environment data needed for package manipulation in temp directory.
	 */
	public void close(){
		super.close();
	}

	@Override
	public boolean validateHost() throws PackageException {
		return true;
	}

	@Override
	public String getPackageTypeString() {
		return "lib";
	}

}
