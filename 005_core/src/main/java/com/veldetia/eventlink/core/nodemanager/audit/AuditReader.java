/*
 * Reads an audit file line by line and sorts each line by its leading keyword into the caller's
 * lists, leaving the parsing itself to AuditParser. The reader also implements AuditNode with
 * fixed placeholder values, so it can pass itself to the parser as the node that the audit, input,
 * output and schedule entries belong to. Any failure during reading or parsing is wrapped in an
 * AuditException carrying the file path, and the file is closed in every case.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Audit reader class, reads audit files
 */
public class AuditReader implements AuditNode
{
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Read audit file  
     * @param file audit file
     * @param auditEntries receives audit entries
     * @param inputEntries receives input entries
     * @param outputEntries receives output entries
     * @param messages receives messages
     * @param schedules receives schedule entries
     * @throws AuditException
     */
    public void read( File file, List<AuditEntry> auditEntries, List<InputEntry> inputEntries,
            List<OutputEntry> outputEntries, List<DBEvent> messages, List<ScheduleEntry> schedules ) throws AuditException
    {
        // One parser is built with an empty string argument and reused for every line of the file.
        AuditParser parser = new AuditParser("");
        BufferedReader in = null;
        // A single AuditTime, built from the moment of reading, is given to every audit entry
        // parsed from this file.
        AuditTime time = new AuditTime(new Date(), new Date(), new Date());
        try {
            in = new BufferedReader( new FileReader(file));
            String line = null;
            while( ( line = in.readLine()) != null ) {
                logger.finest("Audit file line: " + line);
                // Prefixes are tested in this order, and a line matching none of them is skipped
                // without notice; the lists are only appended to, so entries already in them are
                // kept.
                if( line.startsWith("AUDIT")){
                    // an audit entry spans two lines
                    auditEntries.add(parser.parseAudit(this, time, line, in.readLine()));
                }else if ( line.startsWith("FILEIN")){
                    // Each input entry is given its own fresh empty list.
                    inputEntries.add(parser.parseInput(this, line, new ArrayList<>()));
                }else if ( line.startsWith("FILEOUT") ) {
                    outputEntries.add(parser.parseOutput(this, line));
                }else if ( line.startsWith("SCHEDULE") ) {
                    schedules.add(parser.parseSchedule(this, line));
                }else if ( line.startsWith("MESSAGE") ) {
                    messages.add(parser.parseMessage(line));
                }
            }
        }catch( Exception e ) {
            // Any exception, including one thrown by the parser, stops reading at that line;
            // entries added to the lists before it stay there when the AuditException is thrown.
            ELMessage elm = new ELMessage("JOTAIN", file.getAbsolutePath(), e.toString());
            throw new AuditException( elm, e );
        } finally {
        	// in stays null when opening the file failed, so there is then nothing to close.
        	if (in != null){
        		try {
					in.close();
				} catch (IOException ign) {
					logger.log( Level.FINE, "Unable to close file reader", ign );
				}
        	}
        }
    }

    /**
     * The AuditNode methods below return fixed values that do not depend on the file being read.
     */
    public boolean isRunning() {
        return true;
    }

    public long getStreamID() {
        return 0;
    }

    public long getNodeID() { return 0; }

    public String getName() {
        return "";
    }

    public List<File> getAuditDirs() {
        return new ArrayList<File>();
    }

    public String getSourceID() {
        return "";
    }

    public String getDestinationID() {
        return "";
    }

    public String getCfgName() {
        return "";
    }

    public String getCfgVersion() {
        return "";
    }

    public String getStreamName() {
        return "";
    }

    public NodeType getType() {
        return new NodeType();
    }

    /**
     * Returns null, unlike getAuditDirs, which returns an empty list, so callers of this method
     * must check for null.
     */
    @Override
    public List<File> getMessageDirs() {
        return null;
    }

    @Override
    public boolean isHybridReading() {
        return false;
    }

    @Override
    public boolean isHybridWriting() {
        return false;
    }

}
