/*
 * Batch command that collects a day count, an optional delete batch size, a backup flag and a
 * backup directory, then runs the reporting-data cleanup with all four. parse must run before
 * execute and getUsage. It stores the validated values in fields that execute reads without
 * changing them.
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

public class BatchCleanupReporting implements BatchAction {

	private int days;
	/**
	 * Zero means the option was not given, for which the cleanup takes its default of 10000; an
	 * explicit value must be positive.
	 */
	private int deleteTransactionSize = 0;
	/**
	 * Backup switch set from -b. It is handed to the cleanup together with dirName, which stays
	 * null when -f is omitted.
	 */
	private boolean store;
	private String dirName;
	private ArgumentParser parser;

	public void parse(String[] args) throws InitException {
		StringArgument cmdArg = new StringArgument("-c", "cleanupaudit");
		NumberArgument daysArg = new NumberArgument("-d", "Number of days");
		NumberArgument deleteTransactionSizeArg = new NumberArgument("-t", "Delete transaction size");
		BooleanArgument saveArg = new BooleanArgument("-b", "Create backup file of deleted data");
		StringArgument fileArg = new StringArgument("-f", "Directory for backup file");
		BooleanArgument helpArg = new BooleanArgument("-h", "Describe command line args");

		cmdArg.setOptFlag("--command");
		daysArg.setOptFlag("--days");
		saveArg.setOptFlag("--backup");
		fileArg.setOptFlag("--file");
		helpArg.setOptFlag("--help");
		deleteTransactionSizeArg.setOptFlag("--delete-transaction-size");

		try {
			parser = new ArgumentParser();
			parser.addArgument(cmdArg);
			parser.addArgument(daysArg);
			parser.addArgument(deleteTransactionSizeArg);
			parser.addArgument(saveArg);
			parser.addArgument(fileArg);
			parser.addArgument(helpArg);
			List<String> remains = parser.parse(args);
			if (!remains.isEmpty() || helpArg.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", remains));
			}
			// The day count is required and must be zero or more, as in the other cleanup
			// commands.
			if (daysArg.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53017"));
			}
			days = daysArg.getValue().intValue();
			if (days < 0) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53019"));
			}
			// Only an explicit -t is checked. For example, -t 500 is kept, while -t 0 or a
			// negative value fails with 53041; omitting -t leaves the field at zero.
			if (deleteTransactionSizeArg.getValue() != null) {
				deleteTransactionSize = deleteTransactionSizeArg.getValue().intValue();
				if (deleteTransactionSize <= 0) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53041"));
				}
			}
			// No check ties -f to -b, so either may be given without the other, and both are
			// passed on as parsed.
			store = saveArg.getValue();
			dirName = fileArg.getValue();

		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	public boolean execute() {
		Cleanup cleanup = new Cleanup();
		try {
			// The boolean from Cleanup is returned directly; a ToolException is printed and turned
			// into false.
			return cleanup.cleanReportingData(days, deleteTransactionSize, store, dirName);
		} catch (ToolException e) {
			System.out.println(e.toString());
			return false;
		}
	}

	public String getUsage() {
		return parser.getUsage();
	}
}
