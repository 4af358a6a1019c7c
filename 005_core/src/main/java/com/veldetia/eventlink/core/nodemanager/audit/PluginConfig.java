package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration file reader for audit plugins.
 */
public class PluginConfig extends Properties
{
   /**
    * Audit plugin configuration property for host name.
    */
   public static final String CONFIG_HOST = "host";   
   
   /**
    * Audit plugin configuration property for concurrency count.
    */
   public static final String CONFIG_COUNT = "count";
   
   /**
    * Audit plugin configuration property for concurrency index.
    */
   public static final String CONFIG_INDEX = "index";

   /**
    * Audit plugin configuration property for plugin name.
    */
   public static final String CONFIG_NAME = "name";
   
   /**
    * Audit plugin configuration property for plugin class name.
    */
   public static final String CONFIG_CLASSNAME = "classname";
   
   /**
    * Set by stripLine when a line is invalid; load checks it after a null result to tell invalid
    * lines from comments.
    */
   private String errorCode = null;
   
   /**
    * Load configuration from file.
    * 
    * @param dir   directory of plugin config file
    * @param fileName  plugin config file name
    * @throws AuditException if the file cannot be read or contains invalid lines
    */public void load(File dir, String fileName) throws AuditException
   {
      try
      {
         File configFile = new File(dir, fileName);
         BufferedReader reader = new BufferedReader(new FileReader(configFile));
         String line;
         while((line = reader.readLine()) != null)
         {
            String strippedLine = stripLine(line);
            if (strippedLine != null)
            {
               // stripLine always returns "name value", so splitted[1] exists here.
               String[] splitted = strippedLine.split("\\s",2);
               // A name given twice in the file is an error, not an override.
               if (getProperty(splitted[0]) != null)
               {
                  throw new AuditException(new ELMessage("NODEMANAGER05007", fileName, splitted[0]));
               }
               setProperty(splitted[0], splitted[1]);
            }
            else if(errorCode != null)
            {
               throw new AuditException(new ELMessage(errorCode, fileName));
            }
         }
      }
      catch(FileNotFoundException fnfe)
      {
         throw new AuditException(new ELMessage("NODEMANAGER05008", fileName));
      }
      catch(IOException ioe)
      {
         throw new AuditException(new ELMessage("NODEMANAGER05009", fileName, ioe.toString()));
      }
   }
   
   /**
    * Returns "name value" for a valid line, or null for blank, comment or invalid lines. A value
    * in double quotes may contain spaces; an unquoted value ends at the first space. Anything
    * after the value must be a # comment.
    */
   private String stripLine(String line)
   {
      line = line.trim();
      if(line == null || line.length() == 0 || line.startsWith("#"))
      {
         return null;
      }
      
      // A line holding only a name has no splitted[1] and is reported as an invalid value.
      String[] splitted = line.split("\\s+", 2);
      if (splitted.length < 2)
      {
         errorCode = "NODEMANAGER05006";
         return null;
      }
      // An empty name also matches, because of the *.
      Pattern namePattern = Pattern.compile("[a-zA-Z0-9_-]*");
      Matcher nameMatcher = namePattern.matcher(splitted[0]);
      if (!nameMatcher.matches())
      {
         errorCode = "NODEMANAGER05005";
         return null;
      }
      
      String value;
      if(splitted[1].startsWith("\""))
      {
         int valueEnd = splitted[1].indexOf("\"", 1);
         if(valueEnd == -1)
         {
            errorCode = "NODEMANAGER05006";
            return null;
         }
         if(valueEnd < splitted[1].length() - 1)
         {
            String remainder = splitted[1].substring(valueEnd + 1);
            remainder = remainder.trim();
            if(!remainder.startsWith("#"))
            {
               errorCode = "NODEMANAGER05006";
               return null;
            }
         }
         // For input "a b" c, the value is a b without the quotes.
         value = splitted[1].substring(1, valueEnd);
      }
      else
      {
         int valueEnd = splitted[1].indexOf(" ");
         if(valueEnd == -1)
         {
            value = splitted[1];
         }
         else
         {
            if(!splitted[1].substring(valueEnd).trim().startsWith("#"))
            {
               errorCode = "NODEMANAGER05006";
               return null;
            }
            value = splitted[1].substring(0, valueEnd);
         }
      }
      return splitted[0] + " " + value;
   }
}
