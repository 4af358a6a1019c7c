/*
 * Waits for a sender node to stop by polling, in a fresh transaction each round, the host order
 * for the inherited orderID and the node's host, plus the node's log. When the host order is
 * missing, the phase rolls back, sleeps and retries. A FAILED host order or any DaoException ends
 * the phase with OrderException. A node log in STOPPED state finishes it successfully. The loop
 * has no poll limit and exits only on stop, failure or abort.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class WaitSenderStopPhase extends ProcessNodeOrderPhase {

	/**
	 * Milliseconds slept between polls, both when the host order is missing and after a normal
	 * poll.
	 */
	private long interval;

	private Logger logger = Logger.getLogger(getClass().getName());

	public WaitSenderStopPhase() {
		type = Type.WAIT_SENDER_STOP;
	}

	@ExcludeObfuscate
	public void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	public void execute() throws AbortedOrderException, OrderException {
		start();

		while (true) {

			TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);

			try {
				logger.finest("Get host order with orderID " + orderID + " and host " + node.getHost());
				HostOrderVO hostOrder = orderDao.getHostOrder(orderID, node.getHost());

				// the host order may not be available yet; wait and retry
				if (hostOrder == null) {
					logger.log(Level.INFO, "Unable to get host order with orderID " + orderID + " and host "
							+ node.getHost() + ". The host is probably not ready yet, waiting for a while.");
					// Nothing was changed, so the read is rolled back; the continue below also
					// skips the abort check for this round.
					transactionManager.rollback(transaction);
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) { /* no reason to care */
					}
					continue;
				}

				if (hostOrder.getStatus().equals(Order.Status.FAILED.toString())) {
					// The read is committed before finishFailed records the failure and the
					// OrderException ends execute.
					transactionManager.commit(transaction);
					finishFailed();
					throw new OrderException(
							new ELMessage("NODEMANAGER01026", node.getHost(), node.getName()));
				}

				NodeLogVO nodeLog = nodeDao.getNodeLog(node.getNodeID());
				transactionManager.commit(transaction);

				// Compares against the string form of Node.State.STOPPED; any other state means
				// another round.
				if (nodeLog.getStatus().equals(Node.State.STOPPED.toString())) {
					finishSuccess();
					return;
				}

			} catch (DaoException e) {
				transactionManager.rollback(transaction);
				// Unlike WaitOnlineStreamPhase, a DAO error here is fatal rather than retried, and
				// it carries the DAO message.
				throw new OrderException(
						new ELMessage("NODEMANAGER01026", node.getHost(), node.getName(), e.getMsg()));
			}

			if (aborted && abortable) {
				finishAborted();
				throw new AbortedOrderException(new ELMessage("NODEMANAGER01063"));
			}

			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) { /* no reason to care */
			}

		}

	}

}
