/*
 * Configures java.util.logging for the tools in two steps. setLevel reads the ".level" entry of
 * the manager's logging.properties, under the Eventlink home, into diagLevel. setLogger then
 * applies that level to the "com.veldetia" logger and attaches an appending file handler that uses
 * SimpleFormatter. setLevel must run first, or setLogger finds no usable level and falls back to
 * WARNING. Errors in either step are swallowed, so logging setup never stops the tool.
 */
package com.veldetia.eventlink.core.tools.logging;

import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.propertiesfile.PropertiesFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sets the logging level for tools.
 */
public class ToolsLogger { 
    /**
     * Raw level text from the properties file; stays empty until setLevel succeeds.
     */
    private String diagLevel = "";
    
    /**
     * Load the Log Level from the Eventlink Manager logging.properties file
     */
    public void setLevel() {
        Properties loggingProperties;
        PropertiesFile loggingPropertiesFile;
        String loggingPropertiesFileName;
        
        try {   
            loggingPropertiesFileName = Settings.getEventlinkHome()  + "/internal/manager/config/logging.properties";
            loggingPropertiesFile = new PropertiesFile(loggingPropertiesFileName);
            loggingProperties = loggingPropertiesFile.loadProperties();
            // getProperty returns null when the key is absent; setLogger then fails on trim and
            // keeps WARNING.
            diagLevel = loggingProperties.getProperty(".level");                 
        } catch (ToolException e) {          
        } 
        
    }
    
    /**
     * Create the Logger and set the Logging Level
     * 
     * @param logName String
     */
    public void setLogger(String logName) {
        FileHandler fh=null;
        SimpleFormatter frmt;
        Logger logger = Logger.getLogger("com.veldetia");
        Level level = Level.WARNING;
        
        try {
           // Any unparsable text, such as "" or "LOUD", or a null diagLevel, leaves level at
           // WARNING.
           level = Level.parse(diagLevel.trim()); 
        }      
        catch (Exception e) {}        
        logger.setLevel(level);

        try {
            // Write to appending file
            fh = new FileHandler(logName, true); 
            frmt = new SimpleFormatter();
            fh.setFormatter(frmt);            
            // The handler gets the same threshold as the logger, so the file receives exactly what
            // the logger passes.
            fh.setLevel(level);
            logger.addHandler(fh);                       
        } catch (IOException e) {
            // The logger level is already set, so on an I/O error only the file output is lost.
            return;
        }   
       
        
    } 
}
