/*
 * Implements the abortorder batch command. parse reads the order id from the command line into a
 * field, and execute later passes that id to the OrderService supplied at construction and reports
 * whether the abort succeeded. parse must run before execute and getUsage, because it sets orderID
 * and creates the parser they use.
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

public class BatchAbortOrder implements BatchAction {
	private OrderService orderService;
	private int orderID;
	private ArgumentParser parser;

	public BatchAbortOrder(OrderService orderService) {
		this.orderService = orderService;
	}

	@Override
	public void parse(String args[]) throws InitException {
		StringArgument c = new StringArgument("-c", "abortorder");
		NumberArgument i = new NumberArgument("-i", "Order id");
		BooleanArgument h = new BooleanArgument("-h", "Describe command line args");

		c.setOptFlag("--command");
		i.setOptFlag("--id");
		h.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(c);
			parser.addArgument(i);
			parser.addArgument(h);
			// Tokens the parser does not recognise are returned in this list. Either a non-empty
			// list or the help flag raises the same SYSTEMTOOLS53022 error, and that error carries
			// the leftover tokens.
			List unparsedArgs = parser.parse(args);

			if (!unparsedArgs.isEmpty() || h.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", unparsedArgs));
			}

			if (i.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53005"));
			}
			orderID = i.getValue().intValue();
		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	@Override
	public boolean execute() {
		try {
			boolean result = orderService.abortOrder(orderID);
			return result;
		} catch (ToolException e) {
			System.out.println(e);
			return false;
		}
	}

	@Override
	public String getUsage() {
		return parser.getUsage();
	}
}
