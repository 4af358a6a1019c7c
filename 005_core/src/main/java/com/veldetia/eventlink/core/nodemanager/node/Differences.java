package com.veldetia.eventlink.core.nodemanager.node;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Keeps track how node configuration has changed and
 * can determine if a node will need a hard or soft
 * stop.
 */
public class Differences {
    private Set<String> stopDirNodes = new HashSet<String>();
    private Set<String> hardProcNodes = new HashSet<String>();
    private Set<String> softProcNodes = new HashSet<String>();
    private Set<String> deletedProcNodes = new HashSet<String>();
    private Set<String> mustStopNodes = new HashSet<String>();
    private Set<String> hostChangedNodes = new HashSet<String>();
    /**
     * Stop levels returned by needsStop; DIFF_RESTART is never returned here.
     */
    public static final int DIFF_NO=0;
    public static final int DIFF_RESTART=1;    
    public static final int DIFF_STOP=2;
    
    protected Logger logger = Logger.getLogger(getClass().getName());
    
    public Differences() {        
    }
    
    /**
     * This node is deleted. Needs to be flushed and then stopped.
     */
    public void deleted(Node node) {
        logger.finer("Node " + node.getName() + " is deleted.");
        // Deleted nodes also count as hard stops, so needsFlush returns true for them.
        deletedProcNodes.add(node.getID());
        hardProcNodes.add(node.getID());
        mustStopNodes.add(node.getID());
    }
    
    /**
     * This (process) node was given to a different host.
     */
    public void hostChanged(Node node) {
        logger.finer("Node " + node.getName() + " (ID: " + node.getID() + ")  was changed from one host to another.");
        hostChangedNodes.add(node.getID());
        // A host change forces a hard stop and marks the node as one that must stop.
        hardProcNodes.add(node.getID());
        mustStopNodes.add(node.getID());
    }

    /**
     * This node needs a hard stop. If a directory node,
     * just flush it. If a process node, hard stop it.
     */
    public void hardStop(Node node, boolean mustBeStopped) {
        logger.finer("Node " + node.getName() + " needs a hard stop. " + 
                "Must stop: " + mustBeStopped);
        // Directory nodes are only flushed; the mustBeStopped flag is ignored for them.
        if (!node.getType().isProcessNode()) {
            stopDirNodes.add(node.getID());
        } else {
            hardProcNodes.add(node.getID());
            if (mustBeStopped) {
                mustStopNodes.add(node.getID());
            }
        }
    }
    
    /**
     * This node needs a soft stop.
     */
    public void softStop(Node node, boolean mustBeStopped) {
        logger.finer("Node " + node.getName() + " needs a soft stop. " +
                "Must stop: " + mustBeStopped);
        // Soft stops never mark a flush, because needsFlush checks only the hard set.
        softProcNodes.add(node.getID());
        if (mustBeStopped) {
            mustStopNodes.add(node.getID());
        }
    }
    
    /**
     * Needs a flush. A directory node needs it when
     * it was marked for stopping, a process node when
     * it was marked for a hard stop.
     * @return true, if a flush is needed
     */
    public boolean needsFlush(Node node) {
        // Directory nodes are checked only against the directory set, process nodes only against
        // the hard set.
        if (!node.getType().isProcessNode()) {
            return stopDirNodes.contains(node.getID());
        }
        return hardProcNodes.contains(node.getID());
    }
    
    /**
     * @return true, if a node is deleted
     */
    public boolean isDeleted(Node node) {
        // Only nodes passed to deleted() are reported; host changes are not.
        return deletedProcNodes.contains(node.getID());
    }
    
    /**
     * @return true, if node has been assigned from one host to another
     */
    public boolean isHostChanged(Node node) {
        boolean b = hostChangedNodes.contains(node.getID());
        logger.finer("Is node " + node.getName() + " (ID: " + node.getID() + ") changed from one host to another: " + b);
        return b;
    }
    
    /**
     * Determines if a node needs to be stopped.
     * 
     * If node is a directory node and it needs a
     * flush, then stop the node.
     * If node is a process node, it needs a stop
     * when it needs a soft or hard stop.
     * 
     * @return 0 (no stop is needed), 2 (a stop is needed)
     */
    public int needsStop(Node node) {
        // Directory nodes stop only when marked through hardStop; soft stops do not apply to them.
        if (!node.getType().isProcessNode()) {
            if (stopDirNodes.contains(node.getID())) {
                return Differences.DIFF_STOP;
            }
            return Differences.DIFF_NO;
        }
        if ((hardProcNodes.contains(node.getID()))
         || (softProcNodes.contains(node.getID()))) {
            return Differences.DIFF_STOP;
        }
        return Differences.DIFF_NO;
    }
}
