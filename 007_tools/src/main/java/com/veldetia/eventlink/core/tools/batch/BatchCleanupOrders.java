/*
 * Batch command that parses a non-negative day count and hands it to a new Cleanup instance to
 * remove orders. parse must run before execute or getUsage, since it sets both the days field and
 * the parser.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.maintenance.Cleanup;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.List;

public class BatchCleanupOrders implements BatchAction {

	private int days;
	private ArgumentParser parser;

	/**
	 * Unknown tokens or -h raise 53022, no -d raises 53017, and a negative value raises 53019. An
	 * IllegalArgumentException thrown during parsing becomes 53020 carrying its message.
	 */
	public void parse(String[] args) throws InitException {
		StringArgument cmdArg = new StringArgument("-c", "cleanuporders");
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
		Cleanup cleanup = new Cleanup();
		boolean result;
		try {
			// The result from Cleanup is passed through unchanged, so the cleanup can report false
			// without throwing.
			result = cleanup.cleanOrders(days);
			return result;
		} catch (ToolException e) {
			System.out.println(e.toString());
			return false;
		}
	}

	public String getUsage() {
		return parser.getUsage();
	}
}
