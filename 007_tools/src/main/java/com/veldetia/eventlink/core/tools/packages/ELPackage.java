package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.misc.RuntimeToolsException;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.packages.xml.FileSystemSchemaFactory;
import com.veldetia.eventlink.core.tools.packages.xml.SchemaFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * ELPackage represents EventLink package. It contains content of package and 
 * operations for manipulating the package.
 * 
 */
public abstract class ELPackage {

	protected File directory;
	protected PackageElementHandler elementHandler;
	protected String packagePath = null;
	protected static final int APPLICATION_PACKAGE = 1;
	protected static final int CONFIGURATION_PACKAGE = 2;
	protected static final int LIBRARY_PACKAGE = 3;

	private static SchemaFactory schemaFactory;

	/**
	 * Creates a fresh temporary working directory, so the package owns a scratch area that close()
	 * can remove later.
	 */
	protected ELPackage(){
		directory = createTmpDir();
		elementHandler = new PackageElementHandler();
	}
	
	/**
	 * Works on an existing directory in place; packagePath is its absolute path.
	 */
	protected ELPackage(File dir){
		directory = dir;
		elementHandler = new PackageElementHandler();
		this.packagePath = dir.getAbsolutePath();
	}
	
	/**
	 * Turns a unique temp file name into a directory: the file is created to reserve the name,
	 * deleted, then recreated as a directory. Any failure ends in RuntimeToolsException rather
	 * than a checked exception.
	 */
	protected static File createTmpDir(){
		File tempFile;
		try{
			tempFile = File.createTempFile("el_tmp", "");
			// The name has to be freed before mkdir can reuse it; if it can't be deleted, the
			// directory can't be made.
			if (!tempFile.delete()){
				throw new RuntimeToolsException("Cannot delete a temp file " + tempFile);
			}
			if (!tempFile.mkdir()){
				throw new RuntimeToolsException("Cannot create a temp directory " + tempFile);
			}
		}catch(IOException e){
			throw new RuntimeToolsException("Cannot create temp file", e);
		}
		return tempFile;
	}
	
	/**
	 * Archives a package directory into a new file under /tmp and returns that file. The caller
	 * owns the file and must remove it.
	 */
	public static File createTmpFile(File originalDirectory) throws PackageException{
		File packFile;
		try{
			packFile = File.createTempFile("el_tmp", ".el", new File("/tmp"));
		}catch(IOException e){
			throw new RuntimeToolsException("Cannot create temp file", e);
		}
		// The file is made before archiving, so a failed archive must not leave it behind.
		try{
			archive(originalDirectory, packFile);
		}catch(PackageException e){
			packFile.delete();
			throw e;
		}
	    return packFile;
	}
	
	protected String getPackagePath(){
		return this.packagePath;
	}
	
	/**
	 * Unlike the other constructors, this one leaves directory unset, so close() does nothing for
	 * such a package.
	 */
	protected ELPackage(String packagePath) {
		if (elementHandler == null){
			elementHandler = new PackageElementHandler();
		}
		this.packagePath = packagePath;
	}

	/**
	 * Factory method to read content of a package archive or directory. 
	 * @param file that represents a package archive or a package directory.
	 * @return ELPackage.
	 * @throws PackageException
	 */
	public static ELPackage getPackage(File file) throws PackageException {
		
		if (schemaFactory == null) {
			schemaFactory = new FileSystemSchemaFactory(new File(Settings.getInternalDir()));
		}
		
		DocumentReader reader = new DocumentReader(schemaFactory);
		ElPackageFactory packageFactory = new ElPackageFactory(reader);

		return packageFactory.getPackage(file);
	}
	
	/**
	 * Convert package content to DOM document.
	 * @return W3C standard DOM document.
	 * @throws PackageException
	 */
	protected abstract Document toDoc() throws PackageException;

	/**
	 * Import package content from the DBStruct object.
	 * Property elements should contain values from properties as defined in the DBStruct.
	 * @param struct with package values
	 * @param targetDir directory where all files should be stored
	 * @throws PackageException
	 */
	public abstract void setValues(DBStruct struct, File targetDir) throws PackageException;

	/**
	 * Export package definitions and contained files to directory on file system
	 * retrieving package values from and DB package specified by the given properties.
	 * @param key is a properties that uniquely identify package in DB.
	 * @param directory is a target location where files will be created. 
	 * @throws PackageException
	 */
	public abstract void exportToDir(Properties key, File directory) throws PackageException;
	
	/**
	 * Export package definitions and contained files to an EventLink package archive file
	 * retrieving package values from of an DB package specified by the given properties.
	 * @param key is a properties that uniquely identify package in DB.
	 * @param archiveName is a location of an archive that will be created.  
	 * @throws PackageException
	 */
	public abstract void exportToArchive(Properties key, File archiveName) throws PackageException;

	/**
	 *
	 * Returns all properties from the package that can be changed by user.
	 * @return Property as key and its value as value 
	 */
	public abstract Map getMutableParameters();
	
	/**
	 *
	 * Returns property's value for a selected property name
	 * @return property value 
	 */
	public abstract String getProperty(String name);
	
	/**
	 * Set value of a package property
	 * 
	 * @param value value to be set
	 */
	public abstract void setProperty(String name, String value) throws PackageException;
	
	/**
	 * Import the package into the database. 
	 *  
	 * @param replace if true installation replace existing package
	 */
	public abstract void importPackage(boolean replace) throws PackageException, AlreadyInstalledException;

	/**
	 * Get default file name for archived package.
	 * @return default name
	 * @throws PackageException
	 */
	public abstract String getArchiveDefaultName() throws PackageException;

	protected abstract DBStruct toDB();

	protected abstract List<PackageElement> getPackageFiles() throws PackageException;
	
	/**
	 * Extract EventLink archive defined by packageArchive file name to
	 * the targetDirectory file.
	 * @param sourceFile file name of package archive
	 * @param targetDir target directory
	 * @throws PackageException 
	 */
	public static void extract(File sourceFile, File targetDir) throws PackageException {
		ArchiveHandler handler = new ArchiveHandler();
		handler.extract(sourceFile, targetDir);
	}

	/**
	 * Archive EventLink package defined by sourceDir file to 
	 * packageArchive file.
	 * @param sourceDir source directory
	 * @param targetFile target archive file
	 * @throws PackageException
	 */
	public static void archive(File sourceDir, File targetFile) throws PackageException {
		ELPackage elPackage = getPackage(sourceDir);
		// Overrides the path the factory set, so file entries are resolved against the absolute
		// source directory.
		elPackage.packagePath = sourceDir.getAbsolutePath();
		List<PackageElement> files = elPackage.getPackageFiles();
		ArchiveHandler archiveHandler = new ArchiveHandler();
		try {
			archiveHandler.archive(files, targetFile);
		} catch (PackageException ex) {
			elPackage.close();
			throw ex;
		}
		
		elPackage.close();
	}

	/**
	 * Removes any environment data needed for package manipulation in temp directory.
	 */
	public void close(){
		if (directory != null && directory.isDirectory() && directory.toString().startsWith("/tmp/el_tmp")){
			FileOperations.rmDir(directory);
		}
	}

	/**
	 * Verifies if all "external" and "wildcard" transport nodes can be resolved.
	 * Does nothing by default.
	 */
	public void analyseTransportNodes() throws PackageException {
	}
	
	/**
	 * Helper method to write list of packages as XML files to specified location.
	 * @param packages list of packages.
	 * @param fileName file name of XML file.
	 * @throws PackageException
	 */
	protected void writePackageXMLs(List<ELPackage> packages, String fileName)
			throws PackageException {
		DocumentWriter writer = new DocumentWriter();
		for (ELPackage pkg : packages) {
			writer.writeXML(pkg.toDoc(), new File(pkg.getPackagePath(), fileName));
		}
	}
	
	/**
	 * Helper method to extract all files from list of ElPackages.
	 * @param packages application packages
	 * @param files list to contain all files
	 */
	protected void getFiles(List<ELPackage> packages, List<PackageElement> files) throws PackageException {
		for (ELPackage pkg : packages) {
			files.addAll(pkg.getPackageFiles());
		}
	}
	
	/**
	 * Helper method to set Packages from the struct returned from EventLink database.
	 * @param structs source structs for packages
	 * @param packages returned list of packages
	 * @param packageType type of package
	 * @throws PackageException
	 */
	protected void setPackages(List<DBStruct> structs, List<ELPackage> packages, int packageType) throws PackageException {
		ELPackage pkg = null;
		for(DBStruct struct : structs) {
			switch(packageType) {
				case LIBRARY_PACKAGE:
					pkg = new LibraryPackage(struct.getString("TargetDir"));
					break;
				case CONFIGURATION_PACKAGE:
					pkg = new ConfigurationPackage(struct.getString("TargetDir"));
					break;
				case APPLICATION_PACKAGE:
					pkg = new ApplicationPackage(struct.getString("TargetDir"));
					break;
				default:
			}
			if(pkg != null) {
				pkg.setValues(struct, new File(struct.getString("TargetDir")));
				packages.add(pkg);
			}
		}
	}
	
	/**
	 * Helper method to add the DBStructs of a list of packages to a struct.
	 * @param packages list of packages.
	 * @param struct struct the package structs are added to.
	 * @param name name under which the package structs are added.
	 */
	protected void setStructs(List<ELPackage> packages, DBStruct struct, String name) {
		for(ELPackage pkg : packages) {
			struct.addStruct(name, pkg.toDB());
		}
	}
	
	/**
	 * Helper method to extract all files for list of ElPackages.
	 * @param packages list of packages
	 * @return list of all files for the packages.
	 * @throws PackageException
	 */
	protected List<PackageElement> getFiles(List<ELPackage> packages) throws PackageException {
		List<PackageElement> allPkgs = new ArrayList<PackageElement>();
		for (ELPackage pkg : packages) {
			allPkgs.addAll(pkg.getPackageFiles());
		}
		return allPkgs;
	}
	
	/**
	 * Collects distinct OS names, skipping null and "AnyOS", and joins them with commas in HashSet
	 * order. That order is not stable, so "Linux,SunOS" may come out reversed. With no OS-specific
	 * files the result is an empty string.
	 */
	protected String getOSString(List<PackageElement> files) {
		Set<String> osSet = new HashSet<String>();
		for (PackageElement file : files) {
			// Every element must be a PackageFile, or the cast throws ClassCastException.
			String os = ((PackageFile)file).getOS();
			if (os != null && !os.equals("AnyOS")) {
				osSet.add(os);
			}
		}
		
		String osString = "";
		Iterator<String> iter = osSet.iterator();
		while (iter.hasNext()) {
			osString += iter.next();
			if( iter.hasNext() ) 
				osString += ",";
		}
		
		return osString;
		
	}
	
	/**
	 * Every non-word character becomes "_". For example, "my lib.v2" becomes "my_lib_v2".
	 */
	protected String replaceSpecialCharactersInName(String name) {
		return name.replaceAll("\\W", "_");
	}
	
	protected abstract String getNameAndVersion();
	
	/**
	 * Method to extract all files from list of ElPackage's with respect to folder they should
	 * be in.
	 * @param packages list of packages
	 * @param type folder the package folders are placed in
	 * @return list of all files for the packages.
	 * @throws PackageException
	 */
	protected List<PackageElement> getFiles(List<ELPackage> packages, String type) throws PackageException {
		List<PackageElement> allPkgs = new ArrayList<PackageElement>();
		for (ELPackage pkg : packages) {
			String dir = pkg.getNameAndVersion();
			List<PackageElement> pkgs = pkg.getPackageFiles();
			for (PackageElement file : pkgs) {
				((PackageFile)file).setPackagePath(type + File.separator + dir);
			}
			
			allPkgs.addAll(pkgs);
		}
		return allPkgs;
	}
	
	/**
	 * Close list of packages. Closing packages in order to delete tmp files.
	 * @param packages list of packages
	 */
	protected void closePackages(List<ELPackage> packages) {
		for (ELPackage pkg : packages) {
			pkg.close();
		}
	}

	public abstract boolean validateHost() throws PackageException;

	public abstract String getPackageTypeString();
	
	/**
	 * Replaces the shared factory for all later getPackage calls, which lets schemas come from
	 * somewhere other than the internal directory.
	 */
	public static void setSchemaFactory(SchemaFactory schemaFactory) {
		ELPackage.schemaFactory = schemaFactory;
	}

}
