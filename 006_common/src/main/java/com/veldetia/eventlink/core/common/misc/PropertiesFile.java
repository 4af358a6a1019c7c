package com.veldetia.eventlink.core.common.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

public class PropertiesFile {
	String propertiesFileName;
	public PropertiesFile(String propertiesFileName){
		this.propertiesFileName= propertiesFileName;
	}
	
	/**
	 * Only rewrites keys that already appear in the file; new keys in properties are not added.
	 * Null or empty input leaves the file untouched.
	 */
	public void saveProperties(Properties properties) throws ELException{
		if (properties==null)return;
		if (properties.isEmpty()) return;
		synchronized (this) {
		    try {

			File originalFile = new File(this.propertiesFileName);


			File targetFile = File.createTempFile(originalFile.getName() + ".tmp", null, originalFile.getAbsoluteFile().getParentFile());
			// Delete temp file when program exits.
			targetFile.deleteOnExit();
			// Write to temp file
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(targetFile)));
			// The original file has to exist, otherwise the FileNotFoundException is reported as
			// SYSTEMTOOLS62002.
			FileReader fr = new FileReader(originalFile);
			BufferedReader br = new BufferedReader(fr);
			String str = null;
			while ((str = br.readLine()) != null) {
			    // Lines are split at every "=" or ":"; for "a=b=c" only "a" (without surrounding
			    // whitespace) is matched as the key, and the whole line is replaced by "a=" followed
			    // by the new value. Comment lines that contain "=" or ":" are also checked.
			    if (str.matches(".*[=:].*")) {
				String[] propertyArray = null;
				propertyArray = str.split("[=:]");
				String key = propertyArray.length > 0 ? propertyArray[0].trim() : "";
				if (properties.containsKey(key)) {
				    str = key + "=" + properties.get(key);
				}
			    }
			    writer.println(str);

			}
			writer.flush();
			writer.close();
			br.close();

			File originalCopy = null;

			// Keep a copy of the original file
			if (originalFile.exists()) {
			    originalCopy = new File(originalFile.getAbsolutePath() + ".orig");
			    // The original is moved aside first so that the temporary file can take its name;
			    // it is removed only after the swap succeeds.
			    if (!originalFile.renameTo(originalCopy)) {
				throw new ELException(new ELMessage("SYSTEMTOOLS62000", originalFile.getName()));
			    }
			}

			// Move temp file in place of the original
			if (!targetFile.renameTo(originalFile)) {
			    throw new ELException(new ELMessage("SYSTEMTOOLS62001", originalFile.getName()));
			}

			if (originalCopy != null) {
			    originalCopy.delete();
			}

		    } catch (FileNotFoundException e) {
			throw new ELException(new ELMessage("SYSTEMTOOLS62002", this.propertiesFileName, e.getMessage()));
		    } catch (IOException e) {
			throw new ELException(new ELMessage("SYSTEMTOOLS62002", this.propertiesFileName, e.getMessage()));
		    }
		}

	}
	
	public Properties loadProperties() throws ELException{
		
		Properties properties = new Properties();
		
		try {
			// The stream is not closed; property files are read as ISO-8859-1 by Properties.load.
			InputStream inStream = new FileInputStream(this.propertiesFileName);
			properties.load( inStream);
			return properties;
		} catch (FileNotFoundException e) {
		    throw new ELException(new ELMessage("SYSTEMTOOLS62003", this.propertiesFileName, e.getMessage()));
		} catch (IOException e) {
		    throw new ELException(new ELMessage("SYSTEMTOOLS62003", this.propertiesFileName, e.getMessage()));
		} 
	}
	
	

}
