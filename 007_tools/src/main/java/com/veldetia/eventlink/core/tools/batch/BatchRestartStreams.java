package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;

import java.util.List;

/**
 * BatchRestartStreams class implements restart all streams functionality.
 */
public class BatchRestartStreams implements BatchAction {
	
	private String type;
	private ArgumentParser parser;
	private StreamOrders streamOrderService;

	/**
	 * Unlike the single-stream commands, no stream is named, so only the stop type is parsed.
	 */
	public BatchRestartStreams(final StreamOrders streamOrderService) {
		this.streamOrderService = streamOrderService;
	}

	/**
	 * Parses the input arguments.
	 * 
	 * @param args
	 *            Command line arguments given by user when executing the application.
	 * @throws InitException
	 *             If there is an error with the argument parsing.
	 */
	public void parse(String[] args) throws InitException {
		StringArgument command = new StringArgument("-c", "restartstreams");
		StringArgument type = new StringArgument("-t", "Type of stop");
		BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

		command.setOptFlag("--command");
		type.setOptFlag("--type");
		help.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(command);
			parser.addArgument(type);
			parser.addArgument(help);

			List ret = parser.parse(args);

			// Unrecognised arguments and the help flag both cause parsing to fail with the usage
			// message, listing any leftovers.
			if (!ret.isEmpty() || help.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", ret));
			}

			String tmp = type.getValue();
			if (tmp == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53002"));
			} else {
				// Case-insensitive match, stored upper case; any other value is rejected with
				// SYSTEMTOOLS53003 naming what was given.
				if (tmp.equalsIgnoreCase("END")) {
					this.type = "END";
				} else if (tmp.equalsIgnoreCase("ABORT")) {
					this.type = "ABORT";
				} else if (tmp.equalsIgnoreCase("FLUSH")) {
					this.type = "FLUSH";
				} else {
					throw new InitException(new ELMessage("SYSTEMTOOLS53003", tmp));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	/**
	 * Executes the operation.
	 * 
	 * @return false If there was any error, true otherwise
	 */
	public boolean execute() {
		int restartedStreams = 0;

		try {
			// The returned count is printed as it is; zero still counts as success.
			restartedStreams = streamOrderService.restartStreams(type);
		} catch (ToolException e1) {
			System.out.println(e1);
			return false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}

		// Reached only when restartStreams returned without throwing.
		System.out.println("Restart order was sent to " + restartedStreams + " streams.");
		return true;
	}

	/**
	 * Returns instructions of how to use the command.
	 * 
	 * @return Instructions how to use the command.
	 */
	public String getUsage() {
		return parser.getUsage();
	}
}
