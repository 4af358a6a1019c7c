package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBOrderLoader;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.OrderId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Order browser which loads orders from the DB and supports fetching
 * order phases.
 */
public class DBOrderBrowser extends AbstractOrderBrowser {
	/**
	 * Related order streams by main status.
	 */
	public final static int orderStreams = 1;
	/**
	 * Related phases directly by main- and subphases.
	 */
	public final static int orderPhases = 2;
	/**
	 * Related phases by hosts (filtered).
	 */
	public final static int orderHosts = 3;

	/**
	 * Get order data from the DB.
	 * 
	 * @return 						list of order entries
	 */
	@Override
	public List<String> getData()
		throws ToolException {
		
		DBOrderLoader orderLoader = new DBOrderLoader();
		DBStruct order = new DBStruct();

		List<DBStruct> retStreamOrdersList = new ArrayList<DBStruct>();

		List<String> lines = new ArrayList<String>();		
		
		// load orders from the DB
		try {
			retStreamOrdersList = orderLoader.loadStreamOrders();
		}
		catch (DBException e) {
			throw new ToolException(
					new ELMessage(e.getMsg(), "SYSTEMTOOLS54001"));
		}
		
		// in case of empty table
		if (retStreamOrdersList.isEmpty())
			return lines;

		List<String> statuses = new ArrayList<String>();
		DBStruct prevOrder = new DBStruct();
		
		// try to init
		try {
			// The first row seeds the grouping, so its status is collected on the first pass
			// because the IDs are equal.
			prevOrder = retStreamOrdersList.get(0);
		}
		catch (Exception e) {}
		
		// collect the statuses of consecutive rows belonging to the same order
		Iterator<DBStruct> streamOrdersIter = retStreamOrdersList.iterator();
		while (streamOrdersIter.hasNext()) {
			order = streamOrdersIter.next();

			// Rows must come grouped by orderID; a repeated ID seen after another order is printed
			// as a separate line.
			if (order.getInt("orderID") == prevOrder.getInt("orderID")) {
				statuses.add(order.getString("status"));
				continue;
			}

			String status = getStatus(statuses);

			// print order info right from previous iteration
			String[] args = {
					"" + prevOrder.getInt("orderID"),
					prevOrder.getString("type") , status, 
					prevOrder.getString("info1") == null ? "" : prevOrder.getString("info1") , 
					prevOrder.getString("info2") == null ? "" : prevOrder.getString("info2")
					};
			String line = new String();
			try {
				// Row widths 6, 10, 10, 23 and 23; null info fields become empty strings so every
				// column gets a value.
				line = StringUtil.printf("%->6s %->10s %->10s %->23s %->23s", args);
			}
			catch (InvalidFormatException e) {}			
			lines.add(line);

			// The current row starts the next group, and its status is the first one in the new
			// list.
			prevOrder = order;
			statuses = new ArrayList<String>();
			statuses.add(order.getString("status"));
		}

		// The last group never meets a differing ID inside the loop, so it is printed here.
		String status = getStatus(statuses);

		// print the final order info
		String[] args = {
				"" + prevOrder.getInt("orderID"),
				prevOrder.getString("type") , status, 
				prevOrder.getString("info1") == null ? "" : prevOrder.getString("info1") , 
				prevOrder.getString("info2") == null ? "" : prevOrder.getString("info2")
				};
		String line = new String();
		try {
			line = StringUtil.printf("%->6s %->10s %->10s %->23s %->23s", args);
		}
		catch (InvalidFormatException e) {}			
		lines.add(line);
		
		return lines;
	}
	
	/**
	 * Returns the browser title, in the columns of the order lines.
	 */
	@Override
	public String generateTitle() {
		String[] args = {"ID", "Type", "Status", "Stream name", "Node name"};
		try {
			title = StringUtil.printf("%->6s %->10s %->10s %->23s %->23s", args);
		}
		catch (InvalidFormatException e) {}
		return getTitle();
	}

	/**
	 * Get the subphase browser for the given order.
	 * 
	 * @param orderId				ID of the order to be browsed
	 * @return 						the PhaseBrowser object
	 */
	@Override
	public PhaseBrowser getPhaseBrowser(OrderId orderId) {
		// The order ID value is cast to Long and narrowed to int for the DB phase loader.
		return new DbPhaseBrowser(orderId.getValue().intValue());
	}

}
