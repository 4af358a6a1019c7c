/*
 * Polls the order store on a background thread for orders addressed to this host and dispatches
 * each one. Each order is built by the OrderFactory and gets its host entry written before
 * dispatch. Abort orders flag their target in allOrders. Stream orders are queued on one
 * StreamOrderManager per stream ID, and all other orders run on their own thread. start() first
 * reloads incomplete orders through crashRecovery and only then starts the stream managers and the
 * polling thread. Each pass ends by dropping empty stream managers and finished orders.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.OrderDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * Handles orders. Creates a new {@link StreamOrderManager} for each stream and distributes and handles the orders related to
 * that stream, and for other orders creates a new {@link Thread} for the execution.
 */
@ExcludeObfuscate
public abstract class OrderManager implements Runnable
{
	/**
	 * Polling thread created in start(); stop() interrupts it so a pending sleep ends at once.
	 */
	private Thread mainThread;
	/**
	 * Loop condition of run(); set before the thread starts and cleared by stop().
	 */
	private boolean running;
	/**
	 * Pause between polls in milliseconds, as passed to Thread.sleep.
	 */
	private long interval;
	/**
	 * Passed to every DAO query so only this host's orders and phases are read.
	 */
	private String host;
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private OrderDao orderDao;
	private EventLoader eventLoader;
	private OrderFactory orderFactory;
	private PlatformTransactionManager transactionManager;
	private TransactionConfig transactionConfig;
	/**
	 * Orders handled here, keyed by order ID; abort orders look their target up in this map, and
	 * cleanupOrders removes entries once they are ready.
	 */
	private Map<Long, Order> allOrders = new HashMap<Long, Order>();
	/**
	 * One manager per stream ID, created lazily by handleStreamOrder.
	 */
	private Map<Long, StreamOrderManager> streamOrderManagers = new HashMap<Long, StreamOrderManager>();

	@ExcludeObfuscate
	public void setInterval(long interval)
	{
		this.interval = interval;
	}

	@ExcludeObfuscate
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
	public void setOrderFactory(OrderFactory orderFactory)
	{
		this.orderFactory = orderFactory;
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

	@ExcludeObfuscate
	public void setEventLoader(EventLoader eventLoader)
	{
		this.eventLoader = eventLoader;
	}

	/**
	 * Starts the orders manager
	 */
	@ExcludeObfuscate
	public void start() throws OrderException
	{
		logger.info("Starting order manager...");

		// Must run before the loop below, because recovered stream orders are registered with
		// managers that are not yet started.
		crashRecovery();

		for (StreamOrderManager streamOrderManager : streamOrderManagers.values())
		{
			streamOrderManager.start();
		}

		// Set before the thread starts so run() enters its loop.
		running = true;
		mainThread = new Thread(this, "OrderManager");
		mainThread.start();
	}

	/**
	 * Stops the order manager and all related {@link StreamOrderManager} instances
	 */
	@ExcludeObfuscate
	public void stop()
	{
		logger.info("Stopping order manager...");

		running = false;
		// The interrupt breaks Thread.sleep, so the loop rechecks running without waiting a full
		// interval.
		mainThread.interrupt();

		for (StreamOrderManager streamOrderManager : streamOrderManagers.values())
		{
			streamOrderManager.stop();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		while (running)
		{
			try
			{
				handleOrders();
			}
			catch (TransactionException e)
			{
				// DaoException is handled inside handleOrders; only transaction failures reach
				// here, and polling continues on the next pass.
				logger.log(Level.INFO, "Unable to load and manage orders.", e);
			}

			cleanupOrderManagers();
			cleanupOrders();

			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException ign) // This interruption is used to stop
			// the thread
			{

			}
		}

		logger.info("Stopped order manager.");
	}

	/**
	 * Any DAO failure rolls back and aborts startup with OrderException, so the manager never
	 * starts with partly recovered state.
	 */
	private void crashRecovery() throws OrderException
	{
		List<Order> recoveryOrders = new ArrayList<Order>();
		List<OrderVO> orders = null;
		TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
		try
		{
			orders = orderDao.getIncompleteOrders(host);
			transactionManager.commit(transaction);
		}
		catch (DaoException e)
		{
			logger.log(Level.WARNING, "Unable to load states of orders.", e);
			transactionManager.rollback(transaction);
			throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER00045"));
		}
		for (OrderVO orderVO : orders)
		{
			HostOrderVO hostOrderVO = null;
			List<OrderPhaseVO> phases = null;
			// Each order reads its host state and phases in a separate transaction.
			transaction = transactionManager.getTransaction(transactionConfig);
			try
			{
				hostOrderVO = orderDao.getHostOrder(orderVO.getOrderId(), host);
				phases = orderDao.getOrderPhases(orderVO.getOrderId(), host);
				transactionManager.commit(transaction);
			}
			catch (DaoException e)
			{
				logger.log(Level.WARNING, "Unable to load states of orders.", e);
				transactionManager.rollback(transaction);
				throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER000046"));
			}

			logger.log(Level.INFO, "Found " + phases.size() + " phases for orderID " + orderVO.getOrderId());

			Order order = orderFactory.getOrder(orderVO);
			order.setProperties(orderVO);
			// State comes from the stored order, its host entry and its phases before init.
			order.setState(hostOrderVO);
			try
			{
				order.init();
				order.setOrderPhases(phases);
				recoveryOrders.add(order);
			}
			catch (OrderInitException e)
			{
				// An order whose init fails is marked failed and is not registered or recovered.
				order.fail();
			}

		}
		// Orders are registered only after all of them have loaded, so a later load failure leaves
		// allOrders untouched.
		for (Order order : recoveryOrders)
		{
			allOrders.put(order.getOrderID(), order);
			order.crashRecovery();
			// A stream ID above zero marks a stream order; startNow is false because start()
			// starts the managers afterwards.
			if (order.getStreamID() > 0)
			{
				handleStreamOrder((StreamOrder) order, false);
			}
		}
	}

	private void handleOrders()
	{
		logger.finest("Handling orders...");

		// Starts empty so a failed load leaves nothing to iterate and the pass just ends.
		List<OrderVO> orderList = new ArrayList<OrderVO>();
		TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
		try
		{
			orderList = orderDao.getNextOrders(host);
			transactionManager.commit(transaction);
		}
		catch (DaoException e)
		{
			transactionManager.rollback(transaction);
			logger.log(Level.INFO, "Unable to load orders from database.", e);
		}

		for (OrderVO orderVO : orderList)
		{
			Order order = null;
			try
			{
				order = orderFactory.getOrder(orderVO);
			}
			catch (OrderException e)
			{
				logger.log(Level.WARNING, "Unable to create order object.", e);
				order = orderFactory.getInvalidOrder(orderVO);
				order.fail();
				continue;
			}

			try
			{
				order.setProperties(orderVO);
				order.create();
			}
			catch (OrderException e)
			{
				logger.log(Level.WARNING, "Unable to create host order entry.", e);
				order = orderFactory.getInvalidOrder(orderVO);
				order.fail();
				continue;
			}

			try
			{
				// Orders for another host are started and at once finished as ignored, which
				// acknowledges them without running them.
				if (order.isThisHostOrder())
				{
					handleOrder(order);
				}
				else
				{
					try
					{
						order.start();
						order.finishIgnored();
					}
					catch (OrderException e)
					{
						logger.log(Level.WARNING, "Unable to acknowledge an ignored order.", e);
					}
				}
			}
			catch (OrderException e)
			{
				logger.log(Level.WARNING, "Unable to analyse if the order is supposed to be executed on this host.", e);
			}
		}
	}

	/**
	 * Stops and removes the stream order managers that have no orders left
	 */
	private void cleanupOrderManagers()
	{
		// Removal goes through the iterator so the map is not changed during iteration.
		final Iterator<StreamOrderManager> iter = streamOrderManagers.values().iterator();
		while (iter.hasNext())
		{
			StreamOrderManager streamOrderManager = iter.next();
			if (streamOrderManager.isEmpty())
			{
				streamOrderManager.stop();
				iter.remove();
			}
		}
	}

	private void cleanupOrders()
	{
		final Iterator<Order> iter = allOrders.values().iterator();
		while (iter.hasNext())
		{
			Order order = iter.next();
			// Once removed, a finished order can no longer be found by a later abort order.
			if (order.isReady())
			{
				iter.remove();
			}
		}
	}

	private void handleOrder(final Order order)
	{
		// Registered first so a later abort order can find it.
		allOrders.put(order.getOrderID(), order);
		if (order.getType() == Order.Type.ABORT_ORDER)
		{
			long targetOrderID = ((AbortOrder) order).getTargetOrderID();
			// If the target is not tracked here, the abort order still finishes successfully
			// without touching anything.
			Order targetOrder = allOrders.get(targetOrderID);
			try
			{
				order.start();
				if (targetOrder != null)
				{
					targetOrder.requestAbort();
				}
				order.finishSuccess();
			}
			catch (OrderException e)
			{
				logger.log(Level.WARNING, "Unable to acknowledge abort order.", e);
			}
			// An abort order completes within this call, so it is removed at once rather than left
			// for cleanupOrders.
			allOrders.remove(order.getOrderID());

		}
		else if (order instanceof StreamOrder)
		{
			handleStreamOrder((StreamOrder) order, true);
		}
		else
		{
			handleOtherOrder(order);
		}
	}

	private void handleStreamOrder(final StreamOrder order, boolean startNow)
	{
		// For example, two orders with stream ID 7 share one manager, and the second is just added
		// to its queue.
		StreamOrderManager manager = streamOrderManagers.get(order.getStreamID());
		if (manager == null)
		{
			manager = createStreamOrderManager();
			manager.setStreamID(order.getStreamID());
			streamOrderManagers.put(order.getStreamID(), manager);

			// During crash recovery startNow is false, and start() starts every manager later.
			if (startNow)
			{
				manager.start();
			}
		}

		manager.addOrder(order);
	}

	/**
	 * Creates Runnable object and starts in Thread instance
	 * 
	 * @param order
	 */
	private void handleOtherOrder(final Order order)
	{

		// Runs init, analyse and execute in that order. Only an OrderException fails the order and
		// records an 'E' event; transaction and other exceptions are only logged.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					order.init();
					order.analyse();
					order.execute();
				}
				catch (OrderException e)
				{
					order.fail();
					eventLoader.addOrderEvent(e.getMsg(), 'E', new Date(), order.getOrderID());
					logger.log(Level.WARNING, "Execution of order " + order.getOrderID() + " failed.", e);
				}
				catch (TransactionException e)
				{
					logger.log(Level.WARNING, "Execution of order " + order.getOrderID() + " failed.", e);
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Execution of order " + order.getOrderID() + " failed.", e);
				}
			}
		};
		Thread thread;
		// Order 42 runs on a thread named "Order_42".
		thread = new Thread(runnable, "Order_" + order.getOrderID());
		thread.start();
	}

	/**
	 * Creates the manager that handles the orders of a single stream.
	 */
	@ExcludeObfuscate
	protected abstract StreamOrderManager createStreamOrderManager();
}
