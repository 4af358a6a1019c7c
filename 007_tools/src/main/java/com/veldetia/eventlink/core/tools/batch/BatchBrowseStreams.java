/*
 * Implements the browsestreams command, which accepts only the command name and a help flag. It
 * prints the title and rows from the StreamBrowser given at construction, or a fixed notice when
 * there are no rows.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.List;

public class BatchBrowseStreams implements BatchAction {
	private ArgumentParser parser;
	private StreamBrowser browser;

	public BatchBrowseStreams(StreamBrowser streamBrowser) {
		this.browser = streamBrowser;
	}

	@Override
	public void parse(String args[]) throws InitException {
		StringArgument c = new StringArgument("-c", "browsestreams");
		BooleanArgument h = new BooleanArgument("-h", "Describe command line args");

		parser = new ArgumentParser();
		parser.addArgument(c);
		parser.addArgument(h);
		// Unlike the other commands in this package, parse here does not catch
		// IllegalArgumentException, so a parser error propagates unwrapped to the caller.
		List unparsedArgs = parser.parse(args);

		if (!unparsedArgs.isEmpty() || h.getValue()) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53022", unparsedArgs));
		}
	}

	@Override
	public boolean execute() {
		try {
			// The title is fetched before the data, even though it is printed only when rows
			// exist.
			String title = browser.getTitle();

			List<String> data = browser.getData();

			if (data.isEmpty()) {
				System.out.println("There are no streams available.");
			} else {
				System.out.println(title);
				for (String row : data) {
					System.out.println(row);
				}
			}
			// An empty stream list still counts as success; only a ToolException yields false.
			return true;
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
