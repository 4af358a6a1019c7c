/*
 * Batch command that takes no options beyond -c and -h. It asks the stream orders service to
 * delete streams and prints the returned list as a small table. The parser is created with the
 * object, and parse registers its arguments into that same instance.
 */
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
 * Deletes streams through the Stream Orders service and prints the deleted ones.
 * 
 */
public class BatchDeleteStream implements BatchAction {

	private ArgumentParser parser = new ArgumentParser();
	private StreamOrders streamOrderService;

	public BatchDeleteStream(StreamOrders streamOrderService) {
		this.streamOrderService = streamOrderService;
	}

	public void parse(String[] args) throws InitException {
		StringArgument cmdArg = new StringArgument("-c", "deleteStreams");
		BooleanArgument helpArg = new BooleanArgument("-h", "Describe command line args");

		cmdArg.setOptFlag("--command");
		helpArg.setOptFlag("--help");

		try {
			parser.addArgument(cmdArg);
			parser.addArgument(helpArg);
			List<String> remains = parser.parse(args);
			if (!remains.isEmpty() || helpArg.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", remains));
			}
		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	public boolean execute() {
		List<String> deletedStreams = null;
		try {
			System.out.println("Start to cleanup deleted streams");
			// Three outcomes all count as success: a null list returns silently, a non-empty list
			// prints a header and one line per entry, and an empty list prints a notice.
			deletedStreams = streamOrderService.deleteStreamOrder();

			if (deletedStreams == null) {
				return true;
			}

			else if (deletedStreams.size() > 0) {
				System.out.println("Deleted Streams are: ");
				if (deletedStreams.size() > 0) {
					System.out.println("\nStreams");
					System.out.println("Name                                Version");
				}
				// Entries are printed unchanged, in the order the service returned them.
				for (String deletedStream : deletedStreams) {
					System.out.println(deletedStream);
				}
				return true;
			} else {
				System.out.println("There are no streams to delete\n");
				return true;
			}

		} catch (ToolException e1) {
			System.err.println("Failed to cleanup deleted streams: " + e1.getMessage());
			return false;
		}

	}

	public String getUsage() {
		return parser.getUsage();
	}
}
