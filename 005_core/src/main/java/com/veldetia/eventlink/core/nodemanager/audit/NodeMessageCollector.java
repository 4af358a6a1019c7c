/*
 * Polls node message directories on a background thread. Each line of a finished message file
 * becomes a trace-log entry and, for types other than 'L', also an alarm and an event. The setters
 * and addNode are called first; start then launches run, which sweeps every registered node and
 * sleeps interval ms between sweeps. Files are read oldest first and deleted after a full read,
 * while a file that fails is moved to a rejected directory or deleted. addNode and the sweep share
 * the instance lock, so a node added during a sweep waits until the sweep ends.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NodeMessageCollector implements Runnable
{
   private long                 interval;
   private AuditParser          auditParser;
   private TraceLog             traceLog;
   private AlarmLoader          alarmLoader;
   private EventLoader          eventLoader;
   private List<AuditNode>      nodes = new ArrayList<AuditNode>();
   private Logger               logger = Logger.getLogger(getClass().getName());
   private boolean              running;
   private Thread               mainThread;
   
   public void setInterval(long interval)
   {
      this.interval = interval;
   }
   
   public void setAuditParser(AuditParser auditParser)
   {
      this.auditParser = auditParser;
   }

   public void setTraceLog(TraceLog traceLog)
   {
      this.traceLog = traceLog;
   }

   public void setAlarmLoader(AlarmLoader alarmLoader)
   {
      this.alarmLoader = alarmLoader;
   }

   public void setEventLoader(EventLoader eventLoader)
   {
      this.eventLoader = eventLoader;
   }

   public synchronized void addNode(AuditNode node)
   {
      nodes.add(node);
   }
   
   public void start()
   {
      logger.info("Starting node message collector...");
      running = true;
      mainThread = new Thread(this, "NodeMessageCollector");
      mainThread.start();
      logger.info("Started node message collector.");
   }
   
   public void stop()
   {
      logger.info("Stopping node message collector...");
      running = false;
      // The interrupt wakes a sleeping run, so it sees running false without waiting out the
      // interval.
      mainThread.interrupt();
      logger.info("Stopped node message collector.");
   }
   
   @Override
   public void run()
   {
      while(running)
      {
         collectMessages();
         try
         {
            // An interruption only ends the sleep early; the loop then checks running again.
            Thread.sleep(interval);
         }
         catch(InterruptedException ignore)
         {
            
         }
      }
   }
   
   private synchronized void collectMessages()
   {
      for(AuditNode node : nodes)
      {
         List<File> dirs = node.getMessageDirs();
         for(File dir : dirs)
         {
            File[] files = dir.listFiles(new FileFilter()
            {
               @Override
               public boolean accept(File pathname)
               {
                  // Skips directories and files whose names end with _writing.
                  return pathname.isFile() && !pathname.getName().endsWith("_writing");
               }
            });
            if(files != null)
            {
               Arrays.sort(files, new Comparator<File>()
               {
                  @Override
                  public int compare(File o1, File o2)
                  {
                     // Ascending modification time, so older files are processed first.
                     return Long.compare(o1.lastModified(), o2.lastModified());
                  }   
               });
               for(File file : files)
               {
                  try
                  {
                     // An exception stops only this file. Lines before the failing one have
                     // already been traced, alarmed and added as events.
                     collect(file);
                  }
                  catch(AuditException e)
                  {
                     logger.log(Level.WARNING, "Reject audit file " + file.getAbsolutePath(), e);
                     reject(file);
                  }
                  catch(IOException e)
                  {
                     logger.log(Level.WARNING, "Reject audit file " + file.getAbsolutePath(), e);
                     reject(file);
                  }
               }               
            }
         }
      }
   }
   
   private void reject(File file)
   {
      // The rejected directory sits beside the message directory: /n/msg/f moves to /n/rejected/f.
      File rejectedDir = new File(file.getParentFile().getParent(), "rejected");
      rejectedDir.mkdirs();
      // If the move fails, the file is deleted so the next sweep does not read it again.
      if(!file.renameTo(new File(rejectedDir, file.getName())))
      {
         logger.warning("Could not move audit file " + file.getAbsolutePath() + " to "
               + rejectedDir.getAbsolutePath() + ", deleting it");
         file.delete();
      }
   }
   
   /**
    * Parses every line as one message. The file is deleted only after all lines succeed; any
    * exception leaves it for the caller to reject.
    */
   private List<DBEvent> collect(File file) throws AuditException, IOException
   {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      ArrayList<DBEvent> messages = new ArrayList<DBEvent>();
      try
      {
         // Lines are read until readLine reports the end of file.
         String line;
         while((line = reader.readLine()) != null)
         {
            DBEvent event = auditParser.parseMessage(line);
            messages.add(event);
            // Stream ID, node ID, host and system time all come from the parsed event itself, not
            // from the node being swept.
            traceLog.log(event.eventTime.getSystem().getTime(), event.message,
                  event.streamID, event.nodeID, event.host, "" + event.eventType);
            if(event.eventType != 'L')
            {
               alarmLoader.sendAlarm(event);
               eventLoader.addEvent(new ELMessage(event.message, event.key), event.eventType,
                     new Date(event.eventTime.getSystem().getTime()), event.streamID, event.nodeID);
            }
         }
      }
      finally
      {
         reader.close();
      }
      reader.close();
      file.delete();
      return messages;
   }
}
