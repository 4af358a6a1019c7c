/*
 * Batch command that either starts a stream or reconfigures it. The stream is picked by name or
 * id, and the version defaults to the active one. parse builds the parser and stores the target,
 * an optional version (-1 when absent) and four flags in fields. execute fetches the process
 * streams once from StreamService and uses that list both to turn a name into an id and to find
 * the active version. It then calls StreamOrders.reconfigStream when --reconfig is set, or
 * startStream otherwise, and returns that call's boolean; every failure is printed and returned as
 * false.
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
 * BatchStartStream class implements the start / reconfiguration of stream functionality.
 */
public class BatchStartStream implements BatchAction {
	
	/**
	 * Set only from --name; execute resolves it to streamID through Utils.getStreamId.
	 */
	private String streamName;
	/**
	 * Comes from --id in parse or from the name lookup in execute; parse ensures there is exactly
	 * one source.
	 */
	private StreamId streamID;
	/**
	 * -1 marks that no version was given and one must be looked up; an explicit --version -1 is
	 * treated the same way.
	 */
	private int streamVersion;
	/**
	 * Selects reconfigStream over startStream in execute; force and flush are passed only on the
	 * reconfig path.
	 */
	private boolean reconfig;
	private boolean force;
	private boolean flush;
	/**
	 * Inverse of --nonodes and used only by startStream, so nodes are started unless that flag is
	 * given.
	 */
	private boolean startNodes;
	private ArgumentParser parser;
	private StreamOrders streamOrder;
	private StreamService streamService;
	
	public BatchStartStream(StreamOrders streamOrder, StreamService streamService) {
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
		StringArgument command = new StringArgument("-c", "startstream");
		StringArgument name = new StringArgument("-n", "Name of the stream");
		NumberArgument id = new NumberArgument("-i", "Stream id");
		NumberArgument version = new NumberArgument("-v",
				"Stream version");
		BooleanArgument reconfig = new BooleanArgument("-r",
				"Reconfig");
		BooleanArgument force = new BooleanArgument("-o", "Force");
		BooleanArgument flush = new BooleanArgument("-f",
				"Flush the internal storages");
		BooleanArgument noNodes = new BooleanArgument("-s",
				"Do not start nodes");
		BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

		command.setOptFlag("--command");
		name.setOptFlag("--name");
		id.setOptFlag("--id");
		version.setOptFlag("--version");
		reconfig.setOptFlag("--reconfig");
		force.setOptFlag("--force");
		flush.setOptFlag("--flush");
		noNodes.setOptFlag("--nonodes");
		help.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(command);
			parser.addArgument(name);
			parser.addArgument(id);
			parser.addArgument(version);
			parser.addArgument(reconfig);
			parser.addArgument(force);
			parser.addArgument(flush);
			parser.addArgument(noNodes);
			parser.addArgument(help);

			// Any unmatched argument, or --help, aborts parsing with an InitException that carries
			// the unmatched list.
			List ret = parser.parse(args);

			if (!ret.isEmpty() || help.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", ret));
			}
			
			String tmp = name.getValue();
			if (tmp != null) {
				streamName = tmp;
			}

			// Exactly one of name and id is required; giving neither or both each raises its own
			// InitException.
			if (id.getValue() == null) {
				if (streamName == null) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
				}
			} else if (streamName != null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
			} else {
				streamID = new StreamId(id.getValue().longValue());
			}

			// A missing version becomes the -1 marker; otherwise, for example, --version 3 stores
			// 3 through intValue.
			if (version.getValue() == null) {
				streamVersion = -1;
			} else {
				streamVersion = version.getValue().intValue();
			}

			this.reconfig = reconfig.getValue();
			this.force = force.getValue();
			this.flush = flush.getValue();
			// The argument values are copied once here; execute reads only these fields.
			this.startNodes = !noNodes.getValue();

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
		// Starts false, so every early return and both catch blocks report failure; only a true
		// result from the stream order makes it true.
		boolean success = false;

		try {
			// One fetch serves both the name lookup and the active-version lookup below; an empty
			// list stops the command before any order is sent.
			List<StreamDto> streamDtos = streamService.getProcessStreams();
			if (streamDtos.isEmpty()) {
				System.out.println("There are no streams available.");
				return false;
			}

			if (streamName != null) {
				streamID = Utils.getStreamId(streamDtos, streamName);

				if (streamID == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}

			if (streamVersion == -1) {
				// Looks up the active version by name when a name was given, otherwise by id; -1
				// back means none was found. The result overwrites the field, so a second execute
				// would reuse it instead of looking it up again.
				streamVersion = streamName != null ? Utils.getActiveStreamVersion(streamDtos, streamName) : Utils.getActiveStreamVersion(streamDtos, streamID);
				
			    if (streamVersion == -1) {
				    // The message lists whichever identifiers are known; when a name was given,
				    // streamID has already been resolved, so both name and id appear.
				    StringBuilder builder = new StringBuilder();
				
				    builder.append("Unable to get the current version of stream with");

				    if (streamName != null) {
					     builder.append(" name:" + streamName);
				    }
				
				    if (streamID != null) {
					       builder.append(" id:" + streamID.getValue());
				    }
				
				    System.out.println(builder.toString());
				    return false;
			    }
				
				System.out.println("No stream version given, using current version " + streamVersion);
			}

			// force and flush affect only the reconfig path and startNodes only the start path;
			// each path ignores the other flags.
			if (reconfig) {
				success = streamOrder.reconfigStream(streamID, streamVersion, force, flush);
			} else {
				success = streamOrder.startStream(streamID, streamVersion, startNodes);
			}

			if (success) {
				System.out.println("startstream order was given successfully");
			} else {
				System.out.println("startstream order failed");
			}
		} catch (ToolException e1) {
			// ToolException is printed through toString and other exceptions through getMessage;
			// either way the result is false.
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
		// parser exists only after parse has run.
		return parser.getUsage();
	}
}
