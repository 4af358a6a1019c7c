package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Executes external r_export program.
 */
public class RejectedStorageExporter {
	private File storageFile;
	private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.nodemanager.storage");

	/**
	 * Constructor.
	 * 
	 * @param storageFile source directory or file
	 */
	public RejectedStorageExporter(File storageFile) {
		this.storageFile = storageFile;
	}

	/**
	 * Executes the external r_export program to export a part of the source
	 * into single file.
	 * 
	 * @param target destination
	 * @param offset start position
	 * @param count count passed with the -r option
	 * @throws StorageException
	 */
	public void export(File target, long offset, long count) throws StorageException {
		String[] cmd = new String[7];
		cmd[0] = "r_export";
		cmd[1] = "-r";
		cmd[2] = Long.toString(count);
		cmd[3] = "-o";
		cmd[4] = Long.toString(offset);
		cmd[5] = storageFile.getAbsolutePath();
		cmd[6] = target.getAbsolutePath();
		logger.fine("About to exec '" + cmd[0] + " " + cmd[1] + " " + cmd[2] + " " + cmd[3] + " " + cmd[4] + " " + cmd[5] + " " + cmd[6] + "'");
		process(target, cmd);
	}

	/**
	 * Executes the external r_export program to export the contents in source directory
	 * into single file.
	 * 
	 * @param target result file
	 * @throws StorageException
	 */
	public void export(File target) throws StorageException {
		String[] cmd = new String[3];
		cmd[0] = "r_export";
		cmd[1] = storageFile.getAbsolutePath();
		cmd[2] = target.getAbsolutePath();
		logger.fine("About to exec '" + cmd[0] + " " + cmd[1] + " " + cmd[2] + "'");
		process(target, cmd);
	}

	/**
	 * Executes the given r_export command and fails if it exits with a non-zero value.
	 * 
	 * @param target destination
	 * @param cmd command to execute
	 * @throws StorageException
	 */
	private void process(File target, String[] cmd) throws StorageException {
		Process p = null;
		OutputStream ops = null;
		try {
			// Passing an array skips shell parsing, so paths containing spaces stay as single
			// arguments. r_export must be on the PATH.
			p = Runtime.getRuntime().exec(cmd);
			ProcessOutputReader out = new ProcessOutputReader(p.getInputStream(), logger, false);
			ProcessOutputReader err = new ProcessOutputReader(p.getErrorStream(), logger, true);
			ops = p.getOutputStream();
			// stdout and stderr are drained on their own threads so the child process cannot block
			// on a full pipe before waitFor returns.
			out.start();
			err.start();
			p.waitFor();			
			if (p.exitValue() != 0) {
				logger.warning("Error occurred while executing r_export");
				throw new StorageException(new ELMessage("NODEMANAGER10003", storageFile.getAbsolutePath(), target.getAbsolutePath()));
			}
		}
		catch (IOException ioe) {
			logger.warning("Error occurred while executing r_export: " + ioe.toString());
			throw new StorageException(new ELMessage("NODEMANAGER10003", storageFile.getAbsolutePath(), target.getAbsolutePath(), ioe.toString()));
		}
		catch (InterruptedException ie) {
			logger.warning("Error occurred while executing r_export: " + ie.toString());
			throw new StorageException(new ELMessage("NODEMANAGER10003", storageFile.getAbsolutePath(), target.getAbsolutePath(), ie.toString()));
		}
		finally {
			if (ops != null) {
				try {
					ops.close();
				}
				catch (IOException e) {
				}				
			}
			if (p != null) {
				// Always run, even after a normal exit, so the process handles are released on
				// every path.
				p.destroy();
			}
		}
	}
	
	/**
	 * Thread to read process output/error stream.
	 */
	class ProcessOutputReader extends Thread {
		/**
		 * Reads one stream line by line until it ends; stderr lines are logged as warnings, stdout
		 * lines at finest.
		 */
		BufferedReader reader = null;		
		Logger logger = null;
		boolean isErr = false;				
		
		public ProcessOutputReader(InputStream ins, Logger logger, boolean isErr) {
			this.reader = new BufferedReader(new InputStreamReader(ins));
			this.logger = logger;
			this.isErr = isErr;
		}
				
		@Override
		public void run() {
			String str = null;
			try {
				while ((str = reader.readLine()) != null) {
					if (isErr) {
						logger.warning(str);
					} else {
						logger.finest(str);
					}
				}
			} catch (IOException e) {
				// stream closed or broken, stop reading
			} finally {
				try {
				    reader.close();
				} catch (IOException x) {}
			}
		}
	}
	
}
