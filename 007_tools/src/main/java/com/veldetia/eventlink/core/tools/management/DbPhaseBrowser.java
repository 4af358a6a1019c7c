/*
 * Lists the phases of one order as formatted text rows read from the database. The order ID given
 * at construction is the numeric ID that DBOrderBrowser.getPhaseBrowser passes in. It goes to
 * DBOrderLoader.loadOrderPhases on each getData call, and each returned row becomes one line
 * aligned with the header from AbstractPhaseBrowser.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBOrderLoader;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbPhaseBrowser extends AbstractPhaseBrowser {
	/**
	 * Numeric order ID, fixed for the life of the browser.
	 */
	private int orderId;

	public DbPhaseBrowser(int orderId) {
		super();
		
		this.orderId = orderId;
	}

	/**
	 * Get the phase data of the order from the DB.
	 * 
	 * @return 						list of phase entries
	 */
	@Override
	public List<String> getData()
		throws ToolException {
		
		DBOrderLoader orderLoader = new DBOrderLoader();

		List<DBStruct> retOrderPhasesList = new ArrayList<DBStruct>();

		List<String> lines = new ArrayList<String>();		
		
		// load order phases from the DB
		try {
			retOrderPhasesList = orderLoader.loadOrderPhases(orderId);
		}
		catch (DBException e) {
			// Database failures are wrapped with message code SYSTEMTOOLS54002, so callers only
			// deal with ToolException.
			throw new ToolException(
					new ELMessage(e.getMsg(), "SYSTEMTOOLS54002"));
		}
		
		// construct a line for each phase
		Iterator<DBStruct> orderPhasesIter = retOrderPhasesList.iterator();
		while (orderPhasesIter.hasNext()) {
			DBStruct orderPhase = orderPhasesIter.next();

			// A null status or info2 becomes an empty string, while host and type are passed on as
			// read.
			String[] args = {
					orderPhase.getString("host"), orderPhase.getString("type") , 
					orderPhase.getString("status") == null ? "" : orderPhase.getString("status") , 
					orderPhase.getString("info2") == null ? "" : orderPhase.getString("info2")
					};
			String line = null;
			try {
				line = StringUtil.printf("%->25s %->10s %->10s %->27s", args);
			}
			catch (InvalidFormatException e) {}			
			
			lines.add(line);
		}
		
		return lines;
	}
}
