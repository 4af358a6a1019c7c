/*
 * Batch command that reads a day count from the command line and passes it to the stream orders
 * service to clean offline storage. The caller must run parse before execute or getUsage, because
 * parse sets both the days field and the parser. execute reports failure through its boolean
 * result rather than an exception.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;

import java.util.List;

/**
 * Cleans the offline storage using the given number of days.
 * 
 */
public class BatchCleanupOffline implements BatchAction {

	private int days;
	private ArgumentParser parser;
	private StreamOrders streamOrder;

	public BatchCleanupOffline(StreamOrders streamOrder) {
		this.streamOrder = streamOrder;
	}

	/**
	 * Builds a new parser and then validates the input. Leftover tokens or -h fail with 53022, a
	 * missing day count fails with 53017, and a negative count fails with 53019, so -d 0 is
	 * accepted and -d -1 is not. The parser field is set before any check, so getUsage still works
	 * after a failed parse.
	 */
	public void parse(String[] args) throws InitException {
		StringArgument cmdArg = new StringArgument("-c", "takeoffline");
		NumberArgument daysArg = new NumberArgument("-d", "Number of days");
		BooleanArgument helpArg = new BooleanArgument("-h", "Describe command line args");

		cmdArg.setOptFlag("--command");
		daysArg.setOptFlag("--days");
		helpArg.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(cmdArg);
			parser.addArgument(daysArg);
			parser.addArgument(helpArg);
			List<String> remains = parser.parse(args);
			if (!remains.isEmpty() || helpArg.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", remains));
			}
			if (daysArg.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53017"));
			}
			days = daysArg.getValue().intValue();
			if (days < 0) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53019"));
			}

		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	public boolean execute() {
		try {
			streamOrder.cleanOfflineStorage(days);
			return true;
		} catch (ToolException e) {
			System.out.println(e.toString());
			return false;
		}
	}

	public String getUsage() {
		return parser.getUsage();
	}
}
