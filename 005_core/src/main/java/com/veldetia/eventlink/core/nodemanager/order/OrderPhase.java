package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.OrderDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseId;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
 * The building block of orders. One order typically contains several phases, which represent individual steps of the order. All
 * phases have a type and a status. {@link OrderPhaseFactory} is used to create the correct type of phase based on what type it
 * is supposed to have. What each phase subclass does is explained in their own documentation.
 * 
 * @see OrderPhaseFactory
 * @see Type
 * @see Status
 * @see OrderPhaseVO
 */
@ExcludeObfuscate
public abstract class OrderPhase implements Comparable<OrderPhase>
{
/**
 * Constant names are stored as text in OrderPhaseVO and read back with valueOf, so renaming one
 * breaks stored phases.
 */
@ExcludeObfuscate
public enum Type
{
	CHANGE_SETTING, STOP_NODE, START_NODE, KILL_NODE, PREPARE_NODE, START_NODE_GROUP, WAIT_START_NODE, COPY_NODE_DATA, REPROCESS, RUN_SCHEDULE, START_DIR, STOP_DIR, SWITCH_NODE_VERSION, SWITCH_STREAM_VERSION, WAIT_SENDER_STOP, MILESTONE, RESET_TRANSPORTNODE_PORT, WAIT_ONLINE_START, ACTIVATE_HIDDEN_STREAM, WAIT_NODE_STOP
}

@ExcludeObfuscate
public enum Status
{
	/**
	 * Names are stored as text in the database; ABORTED, COMPLETED and FAILED count as final in
	 * isReady().
	 */
	NOTSTARTED, EXECUTING, FAILED, COMPLETED, ABORTED, WAITING
}

protected OrderDao orderDao;
protected PlatformTransactionManager transactionManager;
protected TransactionConfig transactionConfig;
protected long orderID;
protected long orderPhaseID;
protected Status status = Status.NOTSTARTED;
protected String host;
protected Type type;
protected boolean criticalPhase;
protected boolean abortable;
protected boolean aborted;
protected boolean continueExecution;
private Logger logger = Logger.getLogger(this.getClass().getName());

/**
 * Sets the properties using the {@link OrderPhaseVO} object
 * 
 * @param orderPhaseVO
 */
public void setProperties(OrderPhaseVO orderPhaseVO)
{
	this.orderID = orderPhaseVO.getId().getOrderId();
	this.orderPhaseID = orderPhaseVO.getId().getPhaseId();
	// Throws IllegalArgumentException if the stored status is not one of the Status names.
	this.status = Status.valueOf(orderPhaseVO.getStatus());
	this.host = orderPhaseVO.getId().getHost();
	this.criticalPhase = orderPhaseVO.isCritical();
	this.abortable = orderPhaseVO.isAbortable();
}

/**
 * Returns a new instance of {@link OrderPhaseVO} with current properties
 * 
 * @return OrderPhaseVO
 */
public OrderPhaseVO toVO()
{
	OrderPhaseVO orderPhaseVO = new OrderPhaseVO();
	OrderPhaseId orderPhaseId = new OrderPhaseId();
	orderPhaseId.setOrderId(this.orderID);
	orderPhaseId.setHost(this.host);
	orderPhaseId.setPhaseId(this.orderPhaseID);
	orderPhaseVO.setId(orderPhaseId);
	// type is set only by subclasses; if it is null this throws NullPointerException.
	orderPhaseVO.setType(this.type.toString());
	orderPhaseVO.setStatus(this.status.toString());
	orderPhaseVO.setAbortable(this.abortable);
	orderPhaseVO.setCritical(this.criticalPhase);
	return orderPhaseVO;
}

/**
 * Method that ensures correct state when recovering from crash
 */
public void crashRecovery()
{

}

/**
 * Returns true if the status is {@link Status#ABORTED}, {@link Status#COMPLETED} or {@link Status#FAILED}
 * 
 * @return boolean
 */
public boolean isReady()
{
	// WAITING and EXECUTING are not final, so such phases are not ready.
	return status == Status.ABORTED || status == Status.COMPLETED || status == Status.FAILED;
}

/**
 * Gets the order phase identifier
 * 
 * @return long
 */
public long getOrderPhaseID()
{
	return orderPhaseID;
}

public List<OrderPhase> getChildPhases()
{
	// Phases without children return a new empty list each call, so changing it has no effect on
	// the phase.
	return new ArrayList<OrderPhase>();
}

/**
 * Gets the order phase type ({@link Type})
 * 
 * @return Type
 */
public Type getType()
{
	return this.type;
}

public String getHost()
{
	return this.host;
}

public boolean isCriticalPhase()
{
	return criticalPhase;
}

public boolean isAbortable()
{
	return abortable;
}

public void setAbortable(boolean abortable)
{
	this.abortable = abortable;
}

public void setCriticalPhase(boolean criticalPhase)
{
	this.criticalPhase = criticalPhase;
}

public void setOrderPhaseID(long orderPhaseID)
{
	this.orderPhaseID = orderPhaseID;
}

public void setOrderID(long orderID)
{
	this.orderID = orderID;
}

public void setHost(String host)
{
	this.host = host;
}

@ExcludeObfuscate
public void setOrderDao(OrderDao orderDao)
{
	this.orderDao = orderDao;
}

@ExcludeObfuscate
public void setTransactionManager(PlatformTransactionManager transactionManager)
{
	this.transactionManager = transactionManager;
}

@ExcludeObfuscate
public void setTransactionConfig(TransactionConfig transactionConfig)
{
	this.transactionConfig = transactionConfig;
}

/**
 * Marks the phase as aborted if it is abortable
 */
public void requestAbort()
{
	logger.fine("Requesting abort for order phase " + orderPhaseID);
	// Only sets a flag; the phase's execute() must check aborted for the abort to take effect.
	if (abortable)
	{
		aborted = true;
	}
}

/**
 * Stores the continue-execution flag and then calls the overloaded execute()
 * 
 * @param continueExecution
 * @throws AbortedOrderException
 * @throws OrderException
 */
public void execute(boolean continueExecution) throws AbortedOrderException, OrderException
{
	// Stored in a field so the subclass execute() can read it.
	this.continueExecution = continueExecution;
	execute();
}

/**
 * Method to be implemented in each sub class of OrderPhase
 * 
 * @throws AbortedOrderException
 * @throws OrderException
 */
public abstract void execute() throws AbortedOrderException, OrderException;

/**
 * Sets phase status as started
 */
protected void start()
{
	// The in-memory status changes only after the commit succeeds; a DAO failure leaves it
	// unchanged and is only logged.
	TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
	try
	{
		logger.fine("OrderID: " + orderID + ", host:" + host + ", orderPhaseID:" + orderPhaseID);
		OrderPhaseVO orderPhaseVO = orderDao.getOrderPhase(orderID, host, orderPhaseID);
		logger.fine("OrderPhaseVO found!!");
		orderPhaseVO.setStatus(Status.EXECUTING.toString());
		DBDate dbDate = new DBDate(new Date());
		orderPhaseVO.setStartTimeGMT(dbDate.getGMT());
		orderPhaseVO.setStartTimeLocal(dbDate.getLocal());
		orderPhaseVO.setStartTimeSystem(dbDate.getSystem());
		orderPhaseVO.setStartTimeLocalTZ(dbDate.getLocalTZ());
		orderPhaseVO.setStartTimeSystemTZ(dbDate.getSystemTZ());
		orderDao.updateOrderPhase(orderPhaseVO);
		transactionManager.commit(transaction);
		status = Status.EXECUTING;
	}
	catch (DaoException e)
	{
		transactionManager.rollback(transaction);
		logger.log(Level.WARNING, "Unable to start orderPhase.", e);
	}
}

/**
 * Sets phase status as waiting
 */
public void setWaiting()
{
	TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
	try
	{
		OrderPhaseVO orderPhaseVO = orderDao.getOrderPhase(orderID, host, orderPhaseID);
		// Only the status is written here; start and end times are kept as they are.
		orderPhaseVO.setStatus(Status.WAITING.toString());
		orderDao.updateOrderPhase(orderPhaseVO);
		transactionManager.commit(transaction);
		status = Status.WAITING;
	}
	catch (DaoException e)
	{
		transactionManager.rollback(transaction);
		logger.log(Level.WARNING, "Unable to set orderphase status to WAITING.", e);
	}
}

protected void finishSuccess()
{
	finish(Status.COMPLETED);
}

protected void finishFailed()
{
	finish(Status.FAILED);
}

protected void finishAborted()
{
	finish(Status.ABORTED);
}

/**
 * The end time is written in every time form DBDate provides, in the same transaction as the
 * status.
 */
private void finish(Status status)
{
	TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
	try
	{
		OrderPhaseVO orderPhaseVO = orderDao.getOrderPhase(orderID, host, orderPhaseID);
		orderPhaseVO.setStatus(status.toString());
		DBDate dbDate = new DBDate(new Date());
		orderPhaseVO.setEndTimeGMT(dbDate.getGMT());
		orderPhaseVO.setEndTimeLocal(dbDate.getLocal());
		orderPhaseVO.setEndTimeSystem(dbDate.getSystem());
		orderPhaseVO.setEndTimeLocalTZ(dbDate.getLocalTZ());
		orderPhaseVO.setEndTimeSystemTZ(dbDate.getSystemTZ());
		orderDao.updateOrderPhase(orderPhaseVO);
		transactionManager.commit(transaction);
		this.status = status;
	}
	catch (DaoException e)
	{
		transactionManager.rollback(transaction);
		logger.log(Level.WARNING, "Unable to finish orderPhase.", e);
	}
}

public int compareTo(OrderPhase orderPhase)
{
	// The long difference is cast to int, so IDs further apart than the int range can give the
	// wrong sign.
	return (int) (orderPhaseID - orderPhase.orderPhaseID);
}
}
