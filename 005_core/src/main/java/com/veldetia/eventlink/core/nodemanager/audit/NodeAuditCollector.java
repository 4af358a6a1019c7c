/*
 * Reads node audit files from each node's audit directories, parses them and passes their entries
 * to an AuditOperator, stopping once the bytes of accepted files pass a limit. collect walks the
 * directories and calls collectFile for each file. collectFile buffers lines into blocks that end
 * at a line starting with "-----" and sends each block line to the parser and operator according
 * to its prefix. MESSAGE lines are handled at once and saved together after a clean read, while
 * files that fail parsing raise an event and are moved to a rejected directory. The setters must
 * be called before collect, because host, the limit, the trace log and the event loader are all
 * read during collection.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects audit files from the audit directories of nodes.
 */
@ExcludeObfuscate
public class NodeAuditCollector
{
   private AuditFileFilter filter           = new AuditFileFilter();
   /**
    * Formats each block's TIMESTAMP time as fourteen digits, from year down to second; every AUDIT
    * entry of that block stores the result under the key el_time.
    */
   private SimpleDateFormat format          = new SimpleDateFormat("yyyyMMddHHmmss");
   /**
    * Passed to a new AuditParser for every file.
    */
   private String           host;

   private Logger           logger          = Logger.getLogger(getClass().getName());
   private TraceLog         traceLog;
   private EventLoader      eventLoader;

   private long             auditBytesLimit;
   /**
    * Sum of the lengths of accepted files. It grows across every collect call on this instance and
    * no shown method resets it, so once it is past the limit, a later collect returns after the
    * first file it finds.
    */
   private long             totalBytes      = 0;

   @ExcludeObfuscate
   public void setHost(String host)
   {
      this.host = host;
   }

   @ExcludeObfuscate
   public void setAuditBytesLimit(long auditBytesLimit)
   {
      this.auditBytesLimit = auditBytesLimit;
   }

   @ExcludeObfuscate
   public void setTraceLog(TraceLog traceLog)
   {
      this.traceLog = traceLog;
   }

   @ExcludeObfuscate
   public void setEventLoader(EventLoader eventLoader)
   {
      this.eventLoader = eventLoader;
   }

   /**
    * Returns true only if no directory yielded any matching file. It returns false at once when
    * the byte limit is passed, or after any directory listed at least one file, even a rejected
    * one. Accepted files are appended to the caller's files list.
    */
   public boolean collect(AuditOperator operator, AuditNode node, List<File> files) throws AuditException
   {
      List<File> dirs = node.getAuditDirs();
      // A node without audit directories counts as having none, so collect returns true.
      if (dirs == null)
      {
         dirs = new ArrayList<File>();
      }
      boolean returnValue = true;
      for(int i = 0; i < dirs.size(); i++)
      {
         File dir = dirs.get(i);
         File[] fileList = dir.listFiles(filter);
         // listFiles gives null when dir is not a readable directory; such a directory is skipped
         // and does not affect the result.
         if (fileList == null)
         {
            continue;
         }
         for(int j = 0; j < fileList.length; j++)
         {
            // A file is counted only when collectFile returns true. A parser AuditException makes
            // it return false after the file has been discarded.
            if (collectFile(operator, node, fileList[j]))
            {
               files.add(fileList[j]);
               totalBytes += fileList[j].length();
            }
            // Checked after every file, so the total can end up one file past the limit. With a
            // limit of 100, files of 60 and 50 bytes are both added before false is returned at
            // 110.
            if (totalBytes > auditBytesLimit)
            {
               return false;
            }
         }
         if (fileList.length != 0)
         {
            returnValue = false;
         }
      }
      return returnValue;
   }

   public boolean isReady()
   {
      // True only once accepted bytes exceed the limit: 100 of 100 is not ready, 101 is.
      return totalBytes > auditBytesLimit;
   }

   /**
    * Returns true when the file was fully read and its messages saved, and false after a parser
    * AuditException. Other failures become an AuditException. Entries are sent to the operator as
    * each block is processed, so entries before a failing line have already reached it.
    */
   private boolean collectFile(AuditOperator operator, AuditNode node, File file) throws AuditException
   {
      boolean discard = false;
      BufferedReader reader = null;
      AuditParser parser = new AuditParser(host);
      // Events of any type but 'L' are gathered over the whole file and saved only after the read
      // succeeds.
      List<DBEvent> messages = new ArrayList<DBEvent>();
      try
      {
         reader = new BufferedReader(new FileReader(file));
         String line = null;
         List<String> lines = new ArrayList<String>();
         while ((line = reader.readLine()) != null)
         {
            // A separator ends a block, and the buffered lines are processed in order. Time,
            // timeString and nodeID start afresh per block, so an AUDIT line before the block's
            // TIMESTAMP gets a null time and a node ID of 0.
            if (line.startsWith("-----"))
            {
               AuditTime time = null;
               String timeString = null;
               long nodeID = 0L;
               for(int i = 0; i < lines.size(); i++)
               {
                  String tmpLine = lines.get(i);
                  if (tmpLine.startsWith("AUDIT"))
                  {
                     // An AUDIT record spans two lines, so the following line is consumed as well.
                     // If AUDIT is the block's last line, get throws IndexOutOfBoundsException and
                     // the generic catch discards the file.
                     i++;
                     AuditEntry entry = parser.parseAudit(node, time, tmpLine, lines.get(i), nodeID);
                     entry.getKeys().put("el_time", timeString);
                     operator.saveAudit(entry);
                  }
                  else if (tmpLine.startsWith("FILEIN"))
                  {
                     List<String> discarded = new ArrayList<String>();
                     // Consumes every directly following DISCARDED line as part of this input
                     // record.
                     while((i + 1 < lines.size()) && (lines.get(i + 1).startsWith("DISCARDED")))
                     {
                        i++;
                        discarded.add(lines.get(i));
                     }
                     InputEntry entry = parser.parseInput(node, tmpLine, discarded);
                     operator.saveInput(entry);
                  }
                  else if (tmpLine.startsWith("FILEOUT"))
                  {
                     OutputEntry entry = parser.parseOutput(node, tmpLine);
                     operator.saveOutput(entry);
                  }
                  else if (tmpLine.startsWith("FILE_OUT"))
                  {
                     OutputEntry entry = parser.parseOutputDestId(node, tmpLine);
                     operator.saveOutput(entry);
                  }
                  else if (tmpLine.startsWith("TIMESTAMP"))
                  {
                     String[] parts = tmpLine.split("\\s+");
                     // The field is in seconds: TIMESTAMP 1500 becomes 1500000 ms. A missing field
                     // throws ArrayIndexOutOfBoundsException and a non-number throws
                     // NumberFormatException; both lead to a discarded file.
                     long tmpTime = Long.parseLong(parts[1]) * 1000;
                     DBDate dbTime = new DBDate(new Date(tmpTime));
                     time = new AuditTime(dbTime.getLocal(),dbTime.getGMT(),dbTime.getSystem());                     
                     operator.setTime(time);
                     timeString = format.format(time.getSystemTime());
                  }
                  else if (tmpLine.startsWith("SCHEDULE"))
                  {
                     ScheduleEntry schedule = parser.parseSchedule(node, tmpLine);
                     operator.saveSchedule(schedule);
                  }
                  else if (tmpLine.startsWith("NODEID"))
                  {
                     String[] parts = tmpLine.split("\\s+");
                     // parseInt limits the ID to the int range; a larger value throws
                     // NumberFormatException and the file is discarded.
                     nodeID = Integer.parseInt(parts[1]);
                  }
               }
               lines = new ArrayList<String>();
            }
            else if (line.startsWith("MESSAGE"))
            {
               DBEvent event = parser.parseMessage(line);
               traceLog.log(event.eventTime.getLocal().getTime(), event.key + " " + event.message, node.getStreamID(), node.getNodeID(), "NB", event.eventType + "");
               // Events of type 'L' are only traced. All others are tagged with this node's stream
               // and node IDs and kept for the final save.
               if (event.eventType != 'L')
               {
                  event.streamID = node.getStreamID();
                  event.nodeID  = node.getNodeID();
                  messages.add(event);
               }
            }
            else
            {
               lines.add(line);
            }                 
         }
      }
      catch (IOException e)
      {
         ELMessage elm = new ELMessage("NODEMANAGER05001", file.getAbsolutePath(), e.toString());
         throw new AuditException(elm, e);
      }
      catch (NumberFormatException e)
      {
         // Malformed numbers mark the file for discard and also end the whole collect through the
         // rethrown exception.
         discard = true;
         ELMessage elm = new ELMessage("NODEMANAGER05003", file.getAbsolutePath(), e.toString());
         throw new AuditException(elm, e);
      }
      catch (AuditException e)
      {
         // The file is discarded, but collect goes on with the next file.
         discard = true;
         logger.log(Level.WARNING, "AuditException", e);
         return false;
      }
      catch (PluginException e)
      {
         // A plugin failure leaves the file in place, writes a trimmed message to the trace log
         // and ends collect.
         ELMessage elm = new ELMessage("NODEMANAGER05018", file.getAbsolutePath(), e.toString());
         String errorMessage = ELMessage.getMessage(elm.key, file.getAbsolutePath(), "");
         //Cut the last two characters
         if (errorMessage.length() > 0)
            errorMessage = errorMessage.substring(0, errorMessage.length() - 2);
         traceLog.log(System.currentTimeMillis(), errorMessage, node.getStreamID(), node.getNodeID(), "NM", "L");
         throw new AuditException(elm, e);
      }
      catch (Exception e)
      {
         discard = true;
         ELMessage elm = new ELMessage("NODEMANAGER05003", file.getAbsolutePath(), e.toString());
         throw new AuditException(elm, e);
      }
      finally
      {
         if (reader != null)
         {
            try
            {
               reader.close();
            }
            catch (IOException ign)
            {
               logger.log(Level.FINE, "Unable to close file reader", ign);
            }
         }

         // A discarded file raises an 'E' event and is moved to a rejected directory beside its
         // parent directory, with the parent's name appended. For /d/node/3/a.aud the target is
         // /d/node/rejected/a.aud.3.
         if (discard)
         {
            logger.warning("Discarded audit file " + file.getAbsolutePath());
            eventLoader.addEvent(new ELMessage("NODEMANAGER05019", file.getAbsolutePath(), node.getName()),
                  'E', new Date(), node.getStreamID());
            {
               String index = file.getParentFile().getName();
               File newFile = new File(file.getParentFile().getParent() + "/rejected", file.getName() + "."
                     + index);
               file.renameTo(newFile);
            }
         }
      }
      // Reached only when no catch has exited, so messages are saved once per file, after every
      // block has gone to the operator.
      try
      {
         operator.save(messages);
         return true;
      }
      catch (AuditException e)
      {
         throw e;
      }
   }
}
