/*
 * Batch command that sends a restart order for one stream, picked by name or by numeric id, with a
 * restart type of END, ABORT or FLUSH. parse must run first: it builds the argument parser, checks
 * that exactly one of name and id is given, normalises the type and stores the results in fields.
 * execute then turns a name into an id by scanning the streams that StreamBrowser lists, and
 * passes the id and type to StreamOrders.restartStream. Problems are printed to standard output
 * rather than thrown. getUsage reads the parser that parse created.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamDto;

import java.util.List;

/**
 * BatchRestartStream class implements the restart stream functionality.
 */
public class BatchRestartStream implements BatchAction {
	
	/**
	 * Set only when --name is given; execute then replaces streamId with the id found for this
	 * name.
	 */
	private String streamName;
	/**
	 * Filled either by parse from --id or by execute from the name lookup; parse rejects input
	 * that gives both.
	 */
	private StreamId streamId;
	/**
	 * Always END, ABORT or FLUSH in upper case once parse has returned normally.
	 */
	private String type;
	/**
	 * Created in parse, so getUsage depends on parse having run.
	 */
	private ArgumentParser parser;
	private StreamOrders streamOrderService;
	private StreamBrowser streamBrowser;
	
	public BatchRestartStream(final StreamBrowser streamBrowser, final StreamOrders streamOrderService) {
		this.streamOrderService = streamOrderService;
		this.streamBrowser = streamBrowser;
	}
		
	/**
	 * Parses the input arguments.
	 * 
	 * @param args Command line arguments given by user when executing the application.
	 * @throws InitException If there is an error with the argument parsing.
	 */
	public void parse(String[] args) throws InitException {
		StringArgument command = new StringArgument("-c", "restartstream");
		StringArgument name = new StringArgument("-n", "Name of the stream");
		NumberArgument id = new NumberArgument("-i", "Stream id");
		StringArgument type = new StringArgument("-t", "Type of stop");
		BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

		command.setOptFlag("--command");
		name.setOptFlag("--name");
		id.setOptFlag("--id");
		type.setOptFlag("--type");
		help.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(command);
			parser.addArgument(name);
			parser.addArgument(id);
			parser.addArgument(type);
			parser.addArgument(help);

			// The returned list holds the arguments the parser could not match; any leftover, or
			// --help, aborts with an InitException that carries this list.
			List ret = parser.parse(args);

			if (!ret.isEmpty() || help.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", ret));
			}
			
			String tmp = name.getValue();
			if (tmp != null) {
				streamName = tmp;
			}

			// Exactly one of name and id must be given: neither raises one error and both raise
			// another. Only the id case builds a StreamId here, from the number's long value, so
			// --id 42 gives StreamId(42).
			if (id.getValue() == null) {
				if (streamName == null) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
				}
			} else if (streamName != null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
			} else {
				streamId = new StreamId(id.getValue().longValue());
			}

			tmp = type.getValue();
			if (tmp == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53002"));
			} else {
				// Matching ignores case and stores the upper-case form, so -t abort becomes ABORT;
				// any other text is rejected and included in the message.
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
			// Parser failures arrive as IllegalArgumentException and are rewrapped, so callers of
			// parse only see InitException.
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	/**
	 * Executes the operation.
	 * 
	 * @return false If there was any error, true otherwise.
	 */
	public boolean execute() {
		// Starts true and is cleared only by the catch blocks; restartStream returns nothing, so
		// success here means no exception was thrown.
		boolean success = true;
		try {
			if(streamName != null) {
				// Overwrites any id; a null result means no listed stream has exactly this name.
				streamId = getStreamId();
				
				if(streamId == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}
			
			streamOrderService.restartStream(streamId, type);
		} catch (ToolException e1) {
			// ToolException is printed through its toString, other exceptions only by their
			// message; both end in false instead of propagating.
			System.out.println(e1);
			success = false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			success = false;
		}

		return success;
	}

	/**
	 * Return the stream id using the given stream name.
	 * 
	 * @return The stream id.
	 */
	private StreamId getStreamId() {
		// Linear scan that returns the first stream whose name equals streamName exactly
		// (case-sensitive); it returns null when nothing matches or the list is empty.
		for (StreamDto stream : streamBrowser.getStreams()) {
			if (stream.getName().equals(streamName)) {
				return stream.getStreamId();
			}
		}
		return null;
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
