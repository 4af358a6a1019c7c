/*
 * Turns a package archive or directory into an ELPackage. An archive file is first extracted into
 * a fresh temporary directory. PackageAnalyzer then classifies the directory, and the matching
 * descriptor XML is parsed through the injected DocumentReader. Node and stream packages are
 * composites, so getPackage recurses into their fixed subdirectories and points the result's
 * directory at the top-level package directory.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.misc.RuntimeToolsException;
import com.veldetia.eventlink.core.tools.misc.Settings;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class ElPackageFactory {
	
	private DocumentReader reader;
	
	public ElPackageFactory(DocumentReader reader) {
		this.reader = reader;
	}
	
	public ELPackage getPackage(File file) {
		ELPackage elPackage = null;
		File packageDir = null;

		// A regular file is treated as an archive. Anything else, including a path that does not
		// exist, is used as the package directory as it stands.
		if (file.isFile()) {
			packageDir = createTmpDir();
			ELPackage.extract(file, packageDir);
		} else {
			packageDir = file;
		}
		
		PackageAnalyzer analyzer = new PackageAnalyzer(packageDir);
		// This check runs before the type is read, so an unset EventLink home aborts every package
		// kind with SYSTEMTOOLS60010.
		if (Settings.getEventlinkHome() == null) {
			throw new PackageException(new ELMessage("SYSTEMTOOLS60010", "EVENTLINK_HOME"));
			
		}

		int type = analyzer.getType();

		switch (type) {

		case 101: // configuration package
			// Each simple kind reads its descriptor from the package root and passes the parsed
			// document and the absolute directory path to the package constructor.
			Document docCfg = reader.readXML(new File(packageDir, "cfg.xml"));
			elPackage = new ConfigurationPackage(docCfg, packageDir.getAbsolutePath());
			break;
			
		case 100: // application package
			Document doc = reader.readXML(new File(packageDir,	"app.xml"));
			elPackage = new ApplicationPackage(doc, packageDir.getAbsolutePath());
			break;

		case 102: // library package
			Document docLib = reader.readXML(new File(packageDir, "lib.xml"));
			elPackage = new LibraryPackage(docLib, packageDir.getAbsolutePath());
			break;
			
		case 104: // stream configuration package
			Document docStreamCfg = reader.readXML(new File(packageDir, "stream.xml"));
			elPackage = new StreamConfigPackage(docStreamCfg, packageDir.getAbsolutePath());
			break;
			
		case 103: // node package
			String cfgDir = packageDir + File.separator + "cfg";
			// The cfg subdirectory must itself hold a configuration package, because the recursive
			// result is cast.
			ConfigurationPackage cfgPackage = (ConfigurationPackage)getPackage(new File(cfgDir));
			ApplicationPackage appPackage = null;
			// A PackageException while reading the app subdirectory is swallowed, so the node
			// package is then built with a null application part.
			try {
				String appDir = packageDir + File.separator + "app";
				appPackage = (ApplicationPackage)getPackage(new File(appDir));
			}
			catch(PackageException e) {
			}
			List<ELPackage> nodeLibs = readAllPackages(new File(packageDir + File.separator + "lib"));
			elPackage = new NodePackage(appPackage, cfgPackage, nodeLibs);
			// Pointing directory at the top level lets close() on the composite remove it when it
			// is an extracted temporary directory.
			elPackage.directory = packageDir;
			break;
			
		case 105: // stream package
			String strCfgDir = packageDir + File.separator + "stream";
			StreamConfigPackage streamConfigPackage = (StreamConfigPackage)getPackage(new File(strCfgDir));
			List<ELPackage> apps = readAllPackages(new File(packageDir + File.separator + "app"));
			List<ELPackage> cfgs = readAllPackages(new File(packageDir + File.separator + "cfg"));
			List<ELPackage> libs = readAllPackages(new File(packageDir + File.separator + "lib"));
			elPackage = new StreamPackage(streamConfigPackage, apps, cfgs, libs);
			elPackage.directory = packageDir;
			break;
			
		default:
			// Any other type number is rejected, and the error reports the path originally passed
			// in, not the extracted directory.
			throw new PackageException( new ELMessage( "SYSTEMTOOLS60006", file.getAbsolutePath() ) );
		}
		
		return elPackage;
	}
	

	/**
	 * Read all packages directly under directory
	 * 
	 * @param dir directory containing the package directories
	 * @return list of read packages
	 * @throws PackageException
	 */
	private List<ELPackage> readAllPackages(File dir)
			throws PackageException {
		ArrayList<ELPackage> list = new ArrayList<ELPackage>();
		
        FileFilter dirFilter = new FileFilter()
        {
            public boolean accept(File file)
            {
                return file.isDirectory();
            }
        };
        
        // listFiles returns null when dir is missing or cannot be listed, which yields an empty
        // list. Only immediate subdirectories are read, in no guaranteed order, and plain files
        // are skipped.
        File[] dirs = dir.listFiles(dirFilter);
        if (dirs != null) {
			for (File dir2 : dirs) {
				ELPackage pack = getPackage(dir2);
				list.add(pack);
			}
        }
        
		return list;

	}

	
	/**
	 * Gets a unique directory by creating a unique empty temp file, deleting it and making a
	 * directory at the same path. A failure at either step, or an IOException, becomes a
	 * RuntimeToolsException.
	 */
	protected static File createTmpDir(){
		File tempFile;
		try{
			tempFile = File.createTempFile("el_tmp", "");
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

}
