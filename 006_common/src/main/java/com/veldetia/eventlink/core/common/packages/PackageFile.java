package com.veldetia.eventlink.core.common.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageFile implements PackageElement {
	public final static String FILE_SEPARATOR = "/";
	public final static char FILE_SEPARATOR_CHAR = '/';

    private String fileName = null;
    private String filePath = null;
    private String realPath = null;
    private String os = null;
    private String targetDir = null;
    private String editable = null;
    private String packagePath = null;
    /**
     * Together with perl5Lib this is stored as one ExportPath letter; null means the entry has no
     * export settings.
     */
    private Boolean libPath = null;
    private Boolean perl5Lib = null;
    private String type = null;

    public PackageFile(String fileName, String filePath, String realPath,
                String targetDir, String os, Boolean libPath, Boolean perl5Lib) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.realPath = realPath;
        this.targetDir = targetDir;
        this.os = os;
        this.libPath = libPath;
        this.perl5Lib = perl5Lib;
    }

    public PackageFile(String fileName, String filePath, String realPath,
                String targetDir, String os, Boolean libPath, Boolean perl5Lib,
                String type) {
        this(fileName, filePath, realPath, targetDir, os, libPath, perl5Lib);
        this.type = type;
    }

    public PackageFile(DBStruct dbStruct) {
        this.fileName = dbStruct.getString("FileName");
        this.filePath = dbStruct.getString("FilePath");
        this.realPath = dbStruct.getString("RealPath");
        this.targetDir = dbStruct.getString("TargetDir");
        this.os = dbStruct.getString("OS");

        // The letters map to (libPath, perl5Lib) as L=(true,false), P=(false,true), A=(true,true),
        // N=(false,false); any other letter leaves both flags null.
        String tmpLibPath = dbStruct.getString("ExportPath");

        if (tmpLibPath.equals("L")) {
            this.libPath = new Boolean(true);
            this.perl5Lib = new Boolean(false);
        } else if (tmpLibPath.equals("P")) {
            this.libPath = new Boolean(false);
            this.perl5Lib = new Boolean(true);
        } else if (tmpLibPath.equals("A")) {
            this.libPath = new Boolean(true);
            this.perl5Lib = new Boolean(true);
        } else if (tmpLibPath.equals("N")) {
            this.libPath = new Boolean(false);
            this.perl5Lib = new Boolean(false);
        }
    }

    public String getTargetDir() {
        return targetDir;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    /**
     * When filePath is null or empty, it is set to "" and fileName gets a "docs/" prefix, unless
     * it is one of the four descriptor names or already starts with docs. The fields are changed
     * in place, and the startsWith check stops repeated calls from adding a second prefix.
     * Example: packagePath "pkg", os "linux", filePath "bin", fileName "run.sh" gives
     * "pkg/linux/bin/run.sh". With no packagePath or os, filePath "" and fileName "readme.txt"
     * gives "docs/readme.txt".
     */
    public String getPackageFileName() {
        if (filePath == null || (filePath != null && filePath.equals(""))) {
            filePath = "";
            if (!fileName.equals("app.xml") && !fileName.equals("cfg.xml") && !fileName.equals("stream.xml") && !fileName.equals("lib.xml") && !fileName.startsWith("docs/") && !fileName.startsWith("docs\\")) {
                fileName = "docs/" + fileName;
            }
        }
        
    	// A filePath of "./" or "" adds no path segment.
    	return (packagePath == null ? "" : packagePath + "/") +
    	       (os == null ? "" : os + "/") + 
    	       ((filePath.equals("./") || (filePath.equals("")) ? "" : filePath + "/")) + fileName;
    }

    /**
     * Resolves the entry to a file on disk. An absolute realPath is used as it is, and a relative
     * one is placed under targetDir and canonicalised, with null returned if canonicalising fails.
     */
    public File getFile() throws PackageException {
        String tmpFileName = fileName;
        File f = null;
        
        // Strips the five-character "docs/" prefix that getPackageFileName may have added, because
        // that prefix exists only inside the package layout.
        if(fileName.startsWith("docs/"))
            tmpFileName = fileName.substring(5, fileName.length());

        if (new File(realPath).isAbsolute()){
            f = new File(realPath, tmpFileName);
			// File.length returns 0 for a file that does not exist as well as for an empty one, so
			// both cases throw.
			if (f.length() == 0 ) throw new PackageException(new ELMessage("COMMON97004", f.getAbsolutePath()));

            return f;
       	} 
        
        // relative real paths are resolved against the target directory
        f = new File(targetDir + File.separator + realPath, tmpFileName);
		if (f.length() == 0 ) throw new PackageException(new ELMessage("COMMON97004", f.getAbsolutePath()));

        // Canonicalising removes "." segments, e.g. targetDir "/opt/x" with realPath "./" and
        // "a.txt" becomes "/opt/x/a.txt".
        try {
            return f.getCanonicalFile();
        } catch(IOException e) {
            return null;
        }
    }

	public void setEditable(String editable){
		this.editable = editable;
	}
	
    /**
     * RealPath and TargetDir are not written. Instead AbsolutePath is stored as the parent
     * directory of getFile, and it is left out when getFile throws.
     */
    public DBStruct toDB() {
        DBStruct dbStruct = new DBStruct();
    
        dbStruct.setString("FileName", fileName);
        dbStruct.setString("FilePath", filePath);
        dbStruct.setString("OS", os); 
        try {    
            dbStruct.setString("AbsolutePath", getFile().getParent()); 
        } catch(PackageException e) {
            ;
        }      
        
		if (editable!= null ){
			// Only the exact string "true" is stored as "1"; any other non-null value, including
			// "", is stored as "0".
			dbStruct.setString("Editable", editable.equals("true") ? "1" : "0" );
		}
		
        // This is the reverse of the letter mapping in the DB constructor, and it needs perl5Lib
        // to be set whenever libPath is set.
        if (libPath != null) {
            if (libPath.booleanValue() && perl5Lib.booleanValue()) {
                dbStruct.setString("ExportPath", "A");
            } else if (libPath.booleanValue() && !perl5Lib.booleanValue()) {
                dbStruct.setString("ExportPath", "L");
            } else if (!libPath.booleanValue() && perl5Lib.booleanValue()) {
                dbStruct.setString("ExportPath", "P");
            } else if (!libPath.booleanValue() && !perl5Lib.booleanValue()) {
                dbStruct.setString("ExportPath", "N");
            }

        } else {
            dbStruct.setString("ExportPath", "N");
        }

        return dbStruct;
    }

    /**
     * The path attribute is read before getPackageFileName runs, so a null filePath leaves out
     * path even though the call sets filePath to "".
     */
    public Element toDoc(Document doc) {
        Element elem = doc.createElement("file");

        if (os != null)
            elem.setAttribute("os", os);
        if (filePath != null && filePath.length() != 0) 
        	elem.setAttribute("path", filePath);
        if (editable != null && editable.length() != 0) 
        	elem.setAttribute("editable", editable);
        elem.setAttribute("name", getPackageFileName());
        
		if (libPath != null){
			Element tmpElem = doc.createElement("export");
			// The export child holds both flags as "true" or "false" text, the form the XML
			// constructor reads back.
			DomOperations.setValueOfElement("libpath", "" + libPath, tmpElem, doc);
			DomOperations.setValueOfElement("perl5lib", "" + perl5Lib, tmpElem, doc);		
			elem.appendChild(tmpElem);				
		}

        return elem;
    }

    /**
     * The name attribute is split at its last '/' into realPath and fileName, e.g. "bin/run.sh"
     * gives realPath "bin" and fileName "run.sh". Without a slash, realPath stays "./". Only mode
     * "file" reads os and path, and an empty path becomes "./". Other modes leave os and filePath
     * null.
     */
    public PackageFile(Element fileElem, String mode, String targetDir) {
        String fFile = fileElem.getAttribute("name"); 
        realPath = "./";
        this.targetDir = targetDir;
        
        int index = fFile.lastIndexOf(FILE_SEPARATOR_CHAR);
        
        if(index != -1) {
            realPath = fFile.substring(0, index);
            fileName = fFile.substring(index + 1, fFile.length());
        } else {
            fileName = fFile;
        }
    	
        if (mode.equals("file")) {
        	os =  fileElem.getAttribute("os");
            filePath = fileElem.getAttribute("path");
            if(filePath.length() == 0)
            	filePath = "./";
        }
        
        editable = fileElem.getAttribute("editable");
        if (editable.length() != 0)
        	this.setEditable(editable);
        
    	Element elem = DomOperations.getElement("export", fileElem);
    	if (elem != null) {
            // Boolean(String) is true only for "true" in any letter case, so missing or other text
            // gives false.
            libPath = new Boolean(DomOperations.getValueOfElement("libpath", elem));
            perl5Lib = new Boolean(DomOperations.getValueOfElement("perl5lib", elem));
    	}
    }

    public String getOS() {
    	return this.os;
    }

    /**
     * Two entries are equal when fileName, filePath and os all match, with null matching only
     * null.
     */
    public boolean equals(Object o) {
    	if (!(o instanceof PackageFile))
    		return false;

    	boolean filePathEquals = false;
    	boolean osEquals = false;
    	PackageFile oFile = (PackageFile) o;
    	if (oFile.fileName.equals(fileName)) {
    		filePathEquals = isSame(oFile.filePath, filePath);
    		osEquals = isSame(oFile.os, os);
            return filePathEquals & osEquals; 
    	}
    	
    	return false;
    	
    }

    public String toString() {
    	return "name: " + fileName +
    	(filePath != null ?  ", filePath: " + filePath : "") +
    	(os != null ? ", os: " + os : "");
    }
    
    private boolean isSame(String attOfMe, String attOfOther) {
    	boolean ret = false;
    	if (attOfMe != null) {
    		if (attOfMe.equals(attOfOther)) ret = true;
    		} else {
    			if (attOfOther == null) ret = true;
    		}
    	return ret;
    }
}
