/*
 * Batch command that reads a day count and asks the order service to delete log orders. It returns
 * false instead of throwing when the service fails. parse must run before execute and getUsage.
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
import com.veldetia.eventlink.core.tools.services.OrderService;

import java.util.List;

/**
 * Deletes the log data older than specified NumberOfDays
 * 
 */
public class BatchDeleteLogData implements BatchAction {

	private OrderService orderService;
	private int noOfDays;
	private ArgumentParser parser;

	public BatchDeleteLogData(OrderService orderService) {
		this.orderService = orderService;
	}

	public void parse(String[] args) throws InitException {
		StringArgument cmdArg = new StringArgument("-c", "deletelogdata");
		NumberArgument noOfDaysArg = new NumberArgument("-d", "NumberOfDays");
		BooleanArgument helpArg = new BooleanArgument("-h", "Describe command line args");

		cmdArg.setOptFlag("--command");
		// The long form of this option is --noOfDays, not --days as in the cleanup commands.
		noOfDaysArg.setOptFlag("--noOfDays");
		helpArg.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(cmdArg);
			parser.addArgument(noOfDaysArg);
			parser.addArgument(helpArg);
			List<String> remains = parser.parse(args);
			if (!remains.isEmpty() || helpArg.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", remains));
			}
			// A missing day count is reported with 53022, the same code used for leftover tokens
			// or -h, but here the message is built without the remains list.
			if (noOfDaysArg.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022"));
			}
			noOfDays = noOfDaysArg.getValue().intValue();
		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	public boolean execute() {
		try {
			// Success is signalled only by the absence of a ToolException; that exception is
			// printed and mapped to false.
			orderService.deleteLogOrder(noOfDays);
		} catch (ToolException e) {
			System.out.println(e);
			return false;
		}
		return true;
	}

	public String getUsage() {
		return parser.getUsage();
	}
}
