/*
 * Implements the cleanupevents command, which deletes event data older than a given number of days
 * through Cleanup, with an optional backup into a named directory. Its options match the audit
 * cleanup except that there is no SQLLoader flag. execute returns Cleanup's own success flag
 * instead of printing a count.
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

public class BatchCleanupEvents implements BatchAction {
	private int days;
	private boolean store;
	private String dirName;
	private ArgumentParser parser;

	@Override
	public void parse(String args[]) throws InitException {
		StringArgument c = new StringArgument("-c", "cleanupevents");
		NumberArgument d = new NumberArgument("-d", "Number of days");
		BooleanArgument b = new BooleanArgument("-b", "Create backup file of deleted data");
		StringArgument f = new StringArgument("-f", "Directory for backup file");
		BooleanArgument h = new BooleanArgument("-h", "Describe command line args");

		c.setOptFlag("--command");
		d.setOptFlag("--days");
		b.setOptFlag("--backup");
		f.setOptFlag("--file");
		h.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(c);
			parser.addArgument(d);
			parser.addArgument(b);
			parser.addArgument(f);
			parser.addArgument(h);
			List unparsedArgs = parser.parse(args);

			if (!unparsedArgs.isEmpty() || h.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", unparsedArgs));
			}

			if (d.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53017"));
			}
			days = d.getValue().intValue();
			// Zero days is accepted; only a negative count fails, with SYSTEMTOOLS53019.
			if (days < 0) throw new InitException(new ELMessage("SYSTEMTOOLS53019"));

			store = b.getValue();
			// Left null when -f is absent and passed on unchanged; this class neither resolves nor
			// creates the directory.
			dirName = f.getValue();
		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	@Override
	public boolean execute() {
		Cleanup cleanup = new Cleanup();
		try {
			// A ToolException is printed and turned into false, so to the caller it looks the same
			// as a false result from Cleanup.
			return cleanup.cleanupEvents(days, store, dirName);
		} catch (ToolException e) {
			System.out.println(e.toString());
			return false;
		}
	}

	@Override
	public String getUsage() {
		return parser.getUsage();
	}
}
