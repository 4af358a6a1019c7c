package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.BinaryOutputService;
import com.veldetia.mc.node.impl.NodebaseOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Implements common stuff of BinaryOutputServices. */
class BinaryOutputServiceImpl implements BinaryOutputService {
	
	private Logger log = Logger.getLogger(BinaryOutputServiceImpl.class.getCanonicalName());

	public void copyToOutput(final File file, final String linkName) throws IOException {
		// A negative status means the copy failed. The file is then neither audited nor committed.
		final int status = Nodebase.nb_file_copy_to_output(file.getAbsolutePath(), linkName);
		if (status < 0) {
			// let the framework sort out the severity of the failure
			throw new IOException("Unable to copy file " + file.getAbsolutePath() + " to output " + linkName + ". Code: " + status);
		}
		// Whole seconds, truncated to int, e.g. 5500 ms gives 5. The same value is used for both
		// start and end.
		final int now = (int) (System.currentTimeMillis() / 1000);
		// The size is read after the copy has succeeded.
		final long size = file.length();
		final String name = file.getName();
		// we can also audit the file like a collector in case we copy binary from input link to output.
		Nodebase.audit_file_in(name, now, now, size, 0, ""); // audit in.
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Binary input file audited: [" + name + " " + now + " " + now + " " + size + " 0 \"\"]");
		}
		Nodebase.nb_request_commit();
	}

	public OutputStream openOutput(final String linkName) throws IOException {
		return new NodebaseOutputStream(linkName);
	}
}
