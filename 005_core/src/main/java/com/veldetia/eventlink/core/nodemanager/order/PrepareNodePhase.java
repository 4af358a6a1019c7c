package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLogEntrySet;

import java.util.List;
import java.util.logging.Logger;

/**
 * Prepares a node for start-up.<br>
 * In the preparation phase, the node prepares its work directories and binaries. If all preparations are successful, the order
 * phase is successfully finished.<br>
 * If the preparations fail, an exception is thrown and the order phase fails.
 * 
 */
@ExcludeObfuscate
public class PrepareNodePhase extends ProcessNodeOrderPhase
{

    private TraceLog traceLog;
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Creates a new <code>PrepareNodePhase</code> instance. PRECONDITIONS: none POSTCONDITIONS: an instance of
     * <code>PrepareNodePhase</code> is created.
     */
    public PrepareNodePhase()
    {
        type = OrderPhase.Type.PREPARE_NODE;
    }

    /**
     * Sets the trace log.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param traceLog <code>TraceLog</code> the trace log
     */
    @ExcludeObfuscate
    public void setTraceLog(TraceLog traceLog)
    {
        this.traceLog = traceLog;
    }

    /**
     * Executes the <code>PrepareNodePhase</code> instance.<br>
     * The order phase is started and the method calls <code>ProcessNode.createDirectories()</code> to create
     * the node's directories and <code>ProcessNode.checkBinaries()</code> to ensure availability of the node's binaries.<br>
     * For each binary, a trace log message tells whether it already existed, existed with a mismatching checksum
     * or was loaded from the DB.<br>
     * PRECONDITIONS: the order phase has not been executed yet.<br>
     * POSTCONDITIONS: the order phase is finished successfully, or failed if an error occurred
     *
     * @exception OrderException thrown if the node cannot be prepared.
     * @see com.veldetia.eventlink.core.nodemanager.order.OrderPhase#execute()
     */
    @Override
    public void execute() throws OrderException
    {
        // The stream and node IDs are read before start() so that every trace line of this phase
        // is tagged with the same pair.
        long streamID = node.getStreamID();
        long nodeID = node.getNodeID();

        logger.fine("starting preparenodephase");
        start();
        logger.fine("started preparenodephase");
        try
        {
            logger.fine("inside preparenodephase");

            // Directories are created before the binaries are checked. A NodeException from either
            // step marks the phase failed and is rethrown as an OrderException.
            node.createDirectories();
            TraceLogEntrySet log = new TraceLogEntrySet();
            // The entries are gathered in a local set and passed to the trace log in one call at
            // the end. If preparation throws, nothing from this run reaches the trace log.
            log.log("----[" + node.getName() + "]----", streamID, nodeID, "L");
            log.log("Preparing node '" + node.getName() + "'.", streamID, nodeID, "L");

            List<DBStruct> fileInfos = node.checkBinaries();
            for (int i = 0; i < fileInfos.size(); i++)
            {
                DBStruct fileInfo = fileInfos.get(i);
                String fileName = fileInfo.getString("FileName");
                // Each entry returned by checkBinaries falls into one of three cases. It existed
                // with a matching hash, it existed but the hash check failed, or it was missing
                // and loaded from the DB.
                if (fileInfo.getBoolean("Existed"))
                {
                    if (fileInfo.getBoolean("HashFailed"))
                    {
                        log.log("File '" + fileName + "' existed but hash match failed (checksum of the file: '" + fileInfo.getString("OldCheckSum") + "', checksum in DB: '"
                            + fileInfo.getString("NewCheckSum") + "'.", streamID, nodeID, "L");
                    }
                    else
                    {
                        log.log("File '" + fileName + "' already existed.", streamID, nodeID, "L");
                    }
                }
                else
                {
                    log.log("File '" + fileName + "' did not exist and was loaded from the DB.", streamID, nodeID, "L");
                }
            }
            logger.fine("done preparenodephase");
            log.log("-------------------------------------------------------", streamID, nodeID, "L");
            // The trace log must be set before execute runs. It is only used on the success path.
            this.traceLog.log(log);


        }
        catch (NodeException e)
        {
            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01048"));
        }

        // finishSuccess is reached only when no NodeException was thrown, because the catch block
        // rethrows.
        finishSuccess();
    }
}
