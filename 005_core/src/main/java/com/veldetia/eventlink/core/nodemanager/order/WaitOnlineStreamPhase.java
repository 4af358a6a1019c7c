/*
 * Waits for a stream to come online by polling the stream DAO until every current node log for the
 * configured stream, stream version and online host reports RUNNING, and then finishes the phase
 * successfully. Each poll runs in its own transaction from the inherited transaction manager. A
 * DaoException rolls that transaction back, is logged, and the poll is retried. Between polls the
 * phase checks for an abort and sleeps for interval milliseconds. Only polls that return no logs
 * use up the COUNT limit; when it runs out, an AbortedOrderException is thrown.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.List;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class WaitOnlineStreamPhase extends OrderPhase {

	/**
	 * Saved in the phase VO as the target id through setProperties and toVO; execute does not read
	 * it.
	 */
	private int index;
	private StreamDao streamDao;
	private long streamID;
	private String onlineHost;
	private int interval;
	private long streamVersionId;

	/**
	 * Number of empty polls allowed before giving up, e.g. 10 empty polls at an interval of 1000
	 * ms take roughly 10 s plus query time.
	 */
	private static final int COUNT = 10;

	@ExcludeObfuscate
	public void setStreamDao(StreamDao streamDao) {
		this.streamDao = streamDao;
	}

	public void setStreamID(long streamID) {
		this.streamID = streamID;
	}

	public void setOnlineHost(String onlineHost) {
		this.onlineHost = onlineHost;
	}

	private Logger logger = Logger.getLogger(getClass().getName());

	public WaitOnlineStreamPhase() {
		type = Type.WAIT_ONLINE_START;
	}

	@Override
	public void setProperties(OrderPhaseVO orderPhaseVO) {
		super.setProperties(orderPhaseVO);
		// The target id must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException.
		this.index = Integer.parseInt(orderPhaseVO.getTargetId());
	}

	@Override
	public OrderPhaseVO toVO() {
		OrderPhaseVO orderPhaseVO = super.toVO();
		orderPhaseVO.setTargetId(index + "");
		return orderPhaseVO;
	}

	@Override
	public void execute() throws AbortedOrderException, OrderException {
		start();
		boolean completed;
		// only polls that return no node logs count towards the limit
		int counter = 0;
		while (counter < COUNT) {

			TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
			try {
				// Reset on every poll, so one earlier success cannot carry over into a later
				// failed poll.
				completed = true;

				List<NodeLogVO> nodesLogs = streamDao.getCurrentNodeLogs(streamID, streamVersionId, onlineHost);
				if (nodesLogs.isEmpty()) {
					completed = false;
					counter++;
				} else {
					for (NodeLogVO nodeLogVO : nodesLogs) {
						// A single non-RUNNING entry is enough to keep waiting; getStatus must not
						// return null here.
						if (!nodeLogVO.getStatus().equals("RUNNING")) {
							completed = false;
							break;
						}
					}
				}

				// Committed before finishSuccess so the read transaction is closed before the
				// phase records its result.
				transactionManager.commit(transaction);
				if (completed) {
					finishSuccess();
					return;
				}
			} catch (DaoException e) {
				transactionManager.rollback(transaction);
				logger.finer("Unable to load milestone phases from the database: " + e);
			}

			// Reached after every poll that did not complete, including ones that failed with
			// DaoException, so an abort is noticed within one interval.
			if (aborted && abortable) {
				finishAborted();
				throw new AbortedOrderException(new ELMessage("NODEMANAGER01063"));
			}

			try {
				// An interrupted sleep is ignored and the loop simply polls again.
				Thread.sleep(interval);
			} catch (InterruptedException e) { /* no reason to care */
			}

		}
		// Reached only after COUNT empty polls; polls that found non-RUNNING logs or failed with
		// DaoException do not advance counter.
		throw new AbortedOrderException(new ELMessage("NODEMANAGER01083"));
	}

	@ExcludeObfuscate
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setStreamVersionId(long streamVersionId) {
		this.streamVersionId = streamVersionId;
	}

}
