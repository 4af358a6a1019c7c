/*
 * Batch command that sends a stop order for one stream, picked by name or id, with a stop type of
 * END, ABORT or FLUSH and an option to leave collectors running. parse fills the fields and must
 * run first. execute reads the process streams from StreamService and stops when there are none.
 * It turns a name into an id with Utils.getStreamId, then hands the id, type and collector flag to
 * StreamOrders.stopStream. Errors are printed to standard output and reported as false.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.common.Utils;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamDto;

import java.util.List;

/**
 * BatchStopStream class implements the stop stream functionality.
 */
public class BatchStopStream implements BatchAction {
	
	/**
	 * Set only from --name; execute turns it into streamID.
	 */
	private String streamName;
	/**
	 * From --id in parse or from the name lookup in execute; parse rejects input that gives both.
	 */
	private StreamId streamID;
	/**
	 * Always END, ABORT or FLUSH in upper case after a successful parse.
	 */
	private String type;
	/**
	 * True when -r or --running is given; passed to stopStream as its third argument.
	 */
	private boolean nocoll;
	private ArgumentParser parser;
	private StreamOrders streamOrder;
	private StreamService streamService;

	/**
	 * Package-private, so only code in this package can create it.
	 */
	BatchStopStream(StreamOrders streamOrder, StreamService streamService) {
		this.streamOrder = streamOrder;
		this.streamService = streamService;
	}

	/**
	 * Parses the input arguments.
	 * 
	 * @param args Command line arguments given by user when executing the application.
	 * @throws InitException If there is an error with the argument parsing.
	 */
	public void parse(String[] args) throws InitException {
		StringArgument command = new StringArgument("-c", "stopstream");
		StringArgument name = new StringArgument("-n", "Name of the stream");
		NumberArgument id = new NumberArgument("-i", "Stream id");
		StringArgument type = new StringArgument("-t", "Type of stop");
		BooleanArgument nocoll = new BooleanArgument("-r", "Leave collector(s) running");
		BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

		command.setOptFlag("--command");
		name.setOptFlag("--name");
		id.setOptFlag("--id");
		type.setOptFlag("--type");
		nocoll.setOptFlag("--running");
		help.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(command);
			parser.addArgument(name);
			parser.addArgument(id);
			parser.addArgument(type);
			parser.addArgument(nocoll);
			parser.addArgument(help);

			List ret = parser.parse(args);

			// Leftover arguments, or --help, end parsing with an InitException that carries the
			// leftovers.
			if (!ret.isEmpty() || help.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", ret));
			}

			String tmp = name.getValue();
			if (tmp != null) {
				this.streamName = tmp;
			}

			// Exactly one of name and id is required: neither and both each raise an
			// InitException; --id 7 on its own gives StreamId(7).
			if (id.getValue() == null) {
				if (streamName == null) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
				}
			} else if (streamName != null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
			} else {
				streamID = new StreamId(id.getValue().longValue());
			}

			tmp = type.getValue();
			if (tmp == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53002"));
			} else {
				// Case-insensitive match stored in upper case, so end becomes END; any other value
				// is rejected and shown in the message.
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

			// Read last, so it is set only when every check above has passed.
			this.nocoll = nocoll.getValue();
		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	/**
	 * Executes the operation.
	 * 
	 * @return false If there was any error, true otherwise.
	 */
	public boolean execute() {
		// stopStream returns nothing here, so success stays true unless an early check returns
		// false or an exception is caught.
		boolean success = true;
		try {
			List<StreamDto> streamDtos = streamService.getProcessStreams();
			// Checked even when an id was given, so an empty stream list stops the command before
			// any order is sent.
			if (streamDtos.isEmpty()) {
				System.out.println("There are no streams available.");
				return false;
			}

			if (streamName != null) {
				// Replaces streamID with the id found for the name; null means no listed stream
				// matched it.
				streamID = Utils.getStreamId(streamDtos, streamName);
				if (streamID == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}

			streamOrder.stopStream(streamID, type, nocoll);
		} catch (ToolException e1) {
			// ToolException is printed through toString, other exceptions only by their message.
			System.out.println(e1);
			success = false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			success = false;
		}

		return success;
	}

	/**
	 * Returns instructions of how to use the command.
	 * 
	 * @return Instructions how to use the command.
	 */
	public String getUsage() {
		// Needs parse to have created the parser first.
		return parser.getUsage();
	}
}
