package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Creates the control files in the control directory.
 */
public class ControlFiles {
    private File baseFile;
    private int sequence;
    private Logger logger = Logger.getLogger(getClass().getName());
    private List<String> buffered = new ArrayList<String>();
    private boolean ready = false;
    
    public ControlFiles(File baseFile) {
        this.baseFile = baseFile;
        sequence = 0;
    }
    
    /**
     * Write a message to the control directory.
     * ABORT, END and FLUSH are always (and immediately) written,
     * but other messages are buffered, if
     * we have not checked the control directory for
     * existing control messages (crash recovery).
     */
    public synchronized void writeMessage(String msg) throws NodeException {
        if (msg.equals("ABORT") ||
            msg.equals("END") ||
            msg.equals("FLUSH")) {
            // Control messages restart numbering at 0, so a later ABORT, END or FLUSH reuses the
            // lowest file names.
            sequence = 0;
        } else if (ready) {
        } else {
            logger.finer("Adding control message '" + msg + "' to buffer.");
            buffered.add(msg);
            return;
        }
        // Taking the name advances the sequence, so each successful write gets a distinct suffix.
        File file = findControlFile();
        try {
            logger.finer("Writing control message '" + msg + "' to file " + file.getAbsolutePath());
            FileWriter writer = new FileWriter(file);
            writer.write(msg + "\n");
            writer.close();
        } catch (IOException e) {
            // On failure the partly written file is removed and the sequence is stepped back so
            // the number is reused; it never goes below 0.
            file.delete();
            sequence--;
            if (sequence < 0) {
                sequence = 0;
            }
            throw new NodeException(new ELMessage("NODEMANAGER02021", e.getMessage()));
        }
    }
    
    /**
     * Copy the sequence and ready state from another instance.
     */
    public void replicate(ControlFiles controlFiles) {
        // Only the counters are copied; messages buffered in the other instance are not carried
        // over.
        sequence = controlFiles.sequence;
        ready = controlFiles.ready;
    }
    
    /**
     * Do crash recovery for the control directory.
     * Existing control messages are kept and the sequence
     * continues after them; buffered messages are then written.
     */
    public void crashRecovery(File controlDir) {
        logger.fine("Running crash recovery for control directory " + controlDir.getAbsolutePath());
        File[] files = controlDir.listFiles(new ControlFileFilter());
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // A name like "ctrl_0007" yields 7; names without a numeric second part are
                // skipped by the empty catch.
                String[] value = files[i].getName().split("_");
                try {
                    int val = Integer.parseInt(value[1]);
                    if (val >= sequence) {
                        // The sequence ends one past the highest existing number, so new messages
                        // never overwrite recovered ones.
                        sequence = val + 1;
                    }
                } catch(Exception e) {
                }
            }
        }
        // Ready must be set before replaying the buffer, or writeMessage would just buffer each
        // message again.
        ready = true;
        for (int i = 0; i < buffered.size(); i++) {
            String msg = buffered.get(i);
            try {
                writeMessage(msg);
            } catch(NodeException e) {
                logger.finer("Unable to write buffered message '" + msg + "': " + e);
            }
        }
        // Messages that failed to write are logged and dropped, not kept for retry.
        buffered = new ArrayList<String>();
    }
    
    /**
     * Delete all control files from the control directory.
     */
    public void delete(File controlDir) {
        logger.fine("Deleting control directory " + controlDir.getAbsolutePath());
        File[] files = controlDir.listFiles(new ControlFileFilter());
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        // With the directory emptied, numbering restarts and no recovery is needed before writing.
        sequence = 0;
        ready = true;
    }
    
    private File findControlFile() {
        // Pads to four digits, e.g. 7 becomes "0007" and 123 becomes "0123".
        String val = sequence + "";
        if (val.length() == 1) {
            val = "000" + val;
        } else if (val.length() == 2) {
            val = "00" + val;
        } else if (val.length() == 3) {
            val = "0" + val;
        }
        sequence++;
        // Wraps from 9999 back to 0, so names stay four digits but can repeat after 10000 writes.
        if (sequence > 9999) {
            sequence = 0;
        }
        return new File(baseFile.getAbsolutePath() + "_" + val);
    }

}
