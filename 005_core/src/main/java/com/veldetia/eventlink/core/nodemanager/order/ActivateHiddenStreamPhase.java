/*
 * Makes a given stream version current, both in the stream's log record and in the log record for
 * this phase's host. Stream id, version id and version number come from the setters before
 * execute, and only the stream id round-trips through toVO and setProperties. execute does both
 * DAO writes in one transaction and reaches finishSuccess only after the commit.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogId;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamLogVO;

import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class ActivateHiddenStreamPhase extends OrderPhase {

	private long streamId;
	private long streamVersionId;
	private int streamVersion;
    private StreamDao streamDao;
    private Logger logger = Logger.getLogger(getClass().getName());

    public ActivateHiddenStreamPhase() {
    	type = Type.ACTIVATE_HIDDEN_STREAM;
    }

    public void setStreamId(long streamId) {
    	this.streamId = streamId;
    }

    public void setStreamVersionID(long streamVersionID) {
    	this.streamVersionId = streamVersionID;
    }

    public void setStreamVersion(int streamVersion) {
    	this.streamVersion = streamVersion;
    }

    @ExcludeObfuscate
    public void setStreamDao(StreamDao streamDao) {
    	this.streamDao = streamDao;
    }

    @Override
    public void setProperties(OrderPhaseVO orderPhaseVO) {
    	super.setProperties(orderPhaseVO);
        // Restores only the stream id; version id and version keep any value given by the setters,
        // and are zero if never set.
        streamId = orderPhaseVO.getStreamId();
    }

    @Override
    public OrderPhaseVO toVO() {
    	OrderPhaseVO vo = super.toVO();
        vo.setStreamId(streamId);
        return vo;
    }

	@Override
	public void execute() throws OrderException {
		start();
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
    	try {
        	logger.finest("Activating hidden stream " + streamId);
            // Both records are written in one transaction, so on a DaoException neither points at
            // the new version.
            StreamLogVO streamLog = streamDao.getStreamLog(streamId);
            streamLog.setCurrentStreamVersionId(streamVersionId);
            streamLog.setCurrentStreamVersion(streamVersion);
            streamDao.updateStreamLog(streamLog);
        	// Keyed by stream id plus host, so each host keeps its own current version of the
        	// stream.
        	StreamHostLogVO streamHostLog = new StreamHostLogVO();
        	StreamHostLogId streamHostLogId = new StreamHostLogId();
        	streamHostLogId.setStreamId(streamId);
        	streamHostLogId.setHost(host);
        	streamHostLog.setId(streamHostLogId);
        	streamHostLog.setCurrentStreamVersionId(streamVersionId);
        	streamHostLog.setCurrentStreamVersion(streamVersion);
        	streamDao.saveOrUpdateStreamHostLog(streamHostLog);
    		transactionManager.commit(transaction);
    	} catch (DaoException e) {
    		transactionManager.rollback(transaction);
        	logger.warning("Unable to activate hidden stream: " + e);
        	throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01003"));
    	}
        finishSuccess();

	}

}
