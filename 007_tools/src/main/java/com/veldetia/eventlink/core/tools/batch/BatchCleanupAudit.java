/*
 * Implements the cleanupauditold command, which deletes audit data older than a given number of
 * days through Cleanup. It can back up the deleted data, optionally as an SQLLoader file and into
 * a chosen directory. parse validates and stores the options. execute picks the Cleanup overload
 * by whether a directory was given, then prints how many lines were removed.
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

import java.io.File;
import java.util.List;

public class BatchCleanupAudit implements BatchAction {
	private int days;
	private boolean store;
	private String dirName;
	private ArgumentParser parser;
	private boolean sqlLoader;

	@Override
	public void parse(String args[]) throws InitException {
		StringArgument c = new StringArgument("-c", "cleanupauditold");
		NumberArgument d = new NumberArgument("-d", "Number of days");
		BooleanArgument b = new BooleanArgument("-b", "Create backup file of deleted data");
		StringArgument f = new StringArgument("-f", "Directory for backup file");
		BooleanArgument s = new BooleanArgument("-s", "Create backup file as SQLLoader file");
		BooleanArgument h = new BooleanArgument("-h", "Describe command line args");

		c.setOptFlag("--command");
		d.setOptFlag("--days");
		b.setOptFlag("--backup");
		f.setOptFlag("--file");
		s.setOptFlag("--sql");
		h.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(c);
			parser.addArgument(d);
			parser.addArgument(b);
			parser.addArgument(f);
			parser.addArgument(s);
			parser.addArgument(h);
			List unparsedArgs = parser.parse(args);

			if (!unparsedArgs.isEmpty() || h.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", unparsedArgs));
			}

			if (d.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53017"));
			}
			days = d.getValue().intValue();
			// Zero passes this check; only negative day counts are rejected, with
			// SYSTEMTOOLS53019.
			if (days < 0) throw new InitException(new ELMessage("SYSTEMTOOLS53019"));

			store = b.getValue();
			// Stays null when -f is absent, which makes execute call the overload without a
			// directory.
			dirName = f.getValue();
			sqlLoader = s.getValue();
		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	@Override
	public boolean execute() {
		Cleanup cleanup = new Cleanup();

		int ret = 0;
		try {
			// The directory is resolved and created whenever -f is given, even if -b did not
			// request a backup.
			if (dirName != null) {
				File dir = BatchUtilities.getDirectory(dirName);
				if (!dir.exists()) dir.mkdirs();
				ret = cleanup.cleanAudit(days, store, sqlLoader, dir);
			} else {
				ret = cleanup.cleanAudit(days, store, sqlLoader);
			}

			// The returned count only chooses the message. Zero deleted lines still counts as
			// success, and only a ToolException returns false.
			if (ret == 0) {
				System.out.println("No data deleted");
			} else {
				System.out.println("Cleanup successfully completed. " + ret + " lines deleted.");
			}

			return true;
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
