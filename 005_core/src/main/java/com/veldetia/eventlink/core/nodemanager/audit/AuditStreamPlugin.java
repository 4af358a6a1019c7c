/*
 * Writes audit, input and output entries as text records to per-index files in a configured
 * directory, and moves those files through a two-phase commit by renaming them. init reads
 * outputDir, ignoredStreams and index, removes leftover working files for that index, and opens an
 * append writer on a working file named from a prefix, the current time and the index. Each handle
 * method builds a record with startRecord, then writes and flushes it through writeDataIntoFile.
 * preCommit closes the writer and renames the working file to the .precom suffix. postCommit
 * renames it to .ready, or deletes it if empty, and opens a fresh working file; rollback renames
 * it back instead. The recovery methods act on .precom files left behind for a given index.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.CounterEntry;
import com.veldetia.eventlink.core.modules.auditplugin.DiscardEntry;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class AuditStreamPlugin extends AuditPluginBase {

	private static final String TYPE_AUDIT = "AUDIT";
	private static final String TYPE_INPUT = "INPUT";
	private static final String TYPE_OUTPUT = "OUTPUT";
	/**
	 * Prefix of a field line, written as "F name value" with single spaces.
	 */
	private static final String FIELD = "F";
	/**
	 * Prefix of a nested block line, "B name"; a block and a whole record each end with a line
	 * holding only a dot.
	 */
	private static final String BLOCK = "B";
	private static final String RECORD = "RECORD";
	private static final String DISCARD = "discard";
	private static final String COUNTER_TYPE = "type";
	private static final String COUNTER_REFTIME = "referencetime";
	private static final String COUNTER_VALUE = "value";
	private static final String DISCARD_BYTES = "bytes";
	private static final String DISCARD_REASON = "reason";

	private static final String BYTESIN = "el_bytesin";
	private static final String BYTESOUT = "el_bytesout";
	private static final String START = "el_timestart";
	private static final String END = "el_timeend";
	private static final String NODETYPE = "el_nodetype";
	private static final String TIMESTAMP = "el_timestamp";

	/**
	 * Header lines written by startRecord; only the two type lines carry a value.
	 */
	private static final String META_INPUT_ID = "#input_id";
	private static final String META_OUTPUT_ID = "#output_id";
	private static final String META_INPUT_TYPE = "#input_type";
	private static final String META_OUTPUT_TYPE = "#output_type";
	private static final String META_ADDKEY = "#addkey";
	private static final String META_SOURCE_ID = "#source_id";
	private static final String META_FILENAME = "#filename";

	@ExcludeObfuscate
	public static final String PLUGIN_ID = "asp_";

	@ExcludeObfuscate
	public static final String READY_POSTFIX = ".ready";

	@ExcludeObfuscate
	public static final String PRECOMMITED_POSTFIX = ".precom";

	/**
	 * Append writer on the current working file; recoverFileHandle replaces it and closes any
	 * previous one first.
	 */
	private BufferedWriter outputBufferedWriter;

	/**
	 * True from recoverFileHandle opening the writer until preCommit or a recovery closes it;
	 * preCommit checks it so the writer is closed only once.
	 */
	private boolean isOutBufferOpen = false;

	/**
	 * Current working file in outputDir; postCommit and rollback reset it before reopening the
	 * writer, because recoverFileHandle opens whatever this points to.
	 */
	private File output;

	/**
	 * Bare working name, the base for the .precom and .ready names derived in preCommit,
	 * postCommit and rollback.
	 */
	private String fileName;

	private String outputDir;

	/**
	 * Names of the streams that we don't want to generate audits for.
	 */
	private Set<String> ignoredStreams = new HashSet<String>();

	/**
	 * Suffixes every file name; init and the recovery methods use it to pick out this index's
	 * files.
	 */
	private String threadIndex;

	private String newLine = System.getProperty("line.separator");

	private Logger logger = Logger.getLogger(getClass().getName());

	@ExcludeObfuscate
	public AuditStreamPlugin()
	{
	}

	@Override
	@ExcludeObfuscate
	public void init(Properties parameters) throws PluginException
	{
		this.outputDir = parameters.getProperty("outputDir");
		if (outputDir == null || outputDir.equals(""))
			throw new PluginException("Mandatory parameter 'outputDir' missing from the configuration properties.");

		String listOfIgnoredStreams = parameters.getProperty("ignoredStreams");
		if (listOfIgnoredStreams == null)
			throw new PluginException("Mandatory parameter 'ignoredStreams' missing from the configuration properties.");
		// Names are comma-separated and trimmed, so " a , b" gives a and b; an empty value yields
		// one empty name.
		String[] streams = listOfIgnoredStreams.split(",");
		for (int i = 0, n = streams.length; i < n; i++)
		{
			ignoredStreams.add(streams[i].trim());
		}

		threadIndex = parameters.getProperty("index");
		if (threadIndex == null || threadIndex.equals(""))
			throw new PluginException("Mandatory parameter 'index' missing from the configuration properties. NodeManager should provide this. Error in NodeManager functionality!");

		// For index 2 and a clock of 1000 ms, the name is "asp_1000-2".
		fileName = PLUGIN_ID + System.currentTimeMillis() + "-" + threadIndex;
		output = new File(outputDir, fileName);

		File dir = new File(outputDir);
		// Only names ending in a dash plus the index are deleted: leftover working files from an
		// earlier run with this index, but not .precom or .ready files, which end in their suffix.
		if (dir.exists())
		{
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				String aName = files[i].getName();
				logger.finest("Thread: " + threadIndex + " is investigating file:" + files[i].getAbsolutePath());
				if (aName.endsWith("-" + threadIndex))
				{
					// A false delete result and any exception from delete both end init with a
					// PluginException; the inner one is caught and replaced by the outer.
					try
					{
						logger.finest("Thread: " + threadIndex + " is deleting file:" + files[i].getAbsolutePath());
						if (!files[i].delete())
							throw new PluginException("Init could not delete file: " + files[i].getAbsolutePath());
					}
					catch (Exception e)
					{
						logger.warning("Exception while trying to delete file: " + files[i].getAbsolutePath()
							+ " exception was: " + e.toString());
						throw new PluginException("Init could not delete file: " + files[i].getAbsolutePath());
					}
				}
			}
		}
		else
		{
			if (!dir.mkdirs())
				throw new PluginException("Invalid output directory '" + outputDir + ", unable to create the directory.");
		}

		// Must run after the cleanup, since opening the writer creates the new file, whose name
		// also ends in the index.
		recoverFileHandle();

		logger.finest("AuditStreamPlugin-" + threadIndex + ": initialized.");
	}

	@Override
	@ExcludeObfuscate
	public void handleAuditEntry(AuditEntry entry) throws PluginException
	{
		// Skip the audit if the stream is in the ignore list.
		if (ignoredStreams.contains(entry.getKey("el_stream_name")))
			return;

		logger.finest("AuditStreamPlugin-" + threadIndex + ": handling audit entry");

		// The node type's whitespace becomes dashes so it stays one token in the space-separated
		// field line, e.g. "A B" becomes "A-B".
		StringBuffer buff = startRecord(TYPE_AUDIT, TYPE_AUDIT);
		String nodetype = entry.getNodeType().toString();
		String modifiedType = nodetype.replaceAll("\\s", "-");
		buff.append(FIELD + " " + NODETYPE + " " + modifiedType + "\n");
		buff.append(FIELD + " " + TIMESTAMP + " " + entry.getTime().getLocalTime().getTime() + "\n");

		for (Map.Entry<String, String> mapEntry : entry.getKeys().entrySet())
		{
			String name = mapEntry.getKey();
			String value = mapEntry.getValue();
			buff.append(FIELD + " " + name + " " + value + "\n");
		}

		for (Map.Entry<String, CounterEntry> mapEntry : entry.getCounters().entrySet())
		{
			String name = mapEntry.getKey();
			CounterEntry value = mapEntry.getValue();
			// Type 0 counters are written as a plain field; any other type becomes a block with
			// its type, reference time and value.
			if (value.getType() == 0)
			{
				buff.append(FIELD + " " + name + " " + value.getValue() + "\n");
			}
			else
			{
				buff.append(BLOCK + " " + name + "\n");
				buff.append(FIELD + " " + COUNTER_TYPE + " " + value.getType() + "\n");
				buff.append(FIELD + " " + COUNTER_REFTIME + " " + value.getReferenceTime() + "\n");
				buff.append(FIELD + " " + COUNTER_VALUE + " " + value.getValue() + "\n");
				buff.append("." + "\n");
			}
		}

		// Closes the record opened by startRecord.
		buff.append("." + "\n");

		writeDataIntoFile(buff);

		logger.finest("AuditStreamPlugin-" + threadIndex + ": audit entry ok");
	}

	@Override
	@ExcludeObfuscate
	public void handleInputEntry(InputEntry entry) throws PluginException
	{
		// Skip the audit if the stream is in the ignore list.
		if (ignoredStreams.contains(entry.getValue("el_stream_name")))
			return;

		logger.finest("AuditStreamPlugin-" + threadIndex + ": handling input entry");

		// An input record holds bytes in, collection start and end, the entry's values, then one
		// discard block per DiscardEntry.
		StringBuffer buff = startRecord(TYPE_INPUT, TYPE_INPUT);
		buff.append(FIELD + " " + BYTESIN + " " + entry.getBytesIn() + "\n");
		buff.append(FIELD + " " + START + " " + entry.getCollectionStart().getLocalTime().getTime() + "\n");
		buff.append(FIELD + " " + END + " " + entry.getCollectionEnd().getLocalTime().getTime() + "\n");

		for (Map.Entry<String, String> mapEntry : entry.getValues().entrySet())
		{
			String name = mapEntry.getKey();
			String value = mapEntry.getValue();
			buff.append(FIELD + " " + name + " " + value + "\n");
		}

		for (DiscardEntry de : entry.getDiscardEntries())
		{
			buff.append(BLOCK + " " + DISCARD + "\n");
			buff.append(FIELD + " " + DISCARD_BYTES + " " + de.getBytes() + "\n");
			buff.append(FIELD + " " + DISCARD_REASON + " " + de.getReason() + "\n");
			buff.append("." + "\n");
		}

		buff.append("." + "\n");

		writeDataIntoFile(buff);
		logger.finest("AuditStreamPlugin-" + threadIndex + ": input entry ok");
	}

	@Override
	@ExcludeObfuscate
	public void handleOutputEntry(OutputEntry entry) throws PluginException
	{
		// Skip the audit if the stream is in the ignore list.
		if (ignoredStreams.contains(entry.getValue("el_stream_name")))
			return;

		logger.finest("AuditStreamPlugin-" + threadIndex + ": handling output entry");

		// Output records carry bytes out, distribution start and end, and the values, with no
		// blocks.
		StringBuffer buff = startRecord(TYPE_OUTPUT, TYPE_OUTPUT);
		buff.append(FIELD + " " + BYTESOUT + " " + entry.getBytesOut() + newLine);
		buff.append(FIELD + " " + START + " " + entry.getDistributionStart().getLocalTime().getTime() + newLine);
		buff.append(FIELD + " " + END + " " + entry.getDistributionEnd().getLocalTime().getTime() + newLine);

		for (Map.Entry<String, String> mapEntry : entry.getValues().entrySet())
		{
			String name = mapEntry.getKey();
			String value = mapEntry.getValue();
			buff.append(FIELD + " " + name + " " + value + newLine);
		}

		buff.append("." + newLine);

		writeDataIntoFile(buff);

		logger.finest("AuditStreamPlugin-" + threadIndex + ": output entry ok");
	}

	/**
	 * Schedule entries produce no output.
	 */
	@Override
	@ExcludeObfuscate
	public void handleScheduleEntry(ScheduleEntry entry) throws PluginException
	{
	}

	@Override
	@ExcludeObfuscate
	public void preCommit() throws PluginException
	{
		logger.finest("AuditStreamPlugin-" + threadIndex + ": about to do preCommit.");

		// Flushing and closing before the rename puts every buffered record on disk and releases
		// the handle; renameFile throws if the rename fails.
		if (isOutBufferOpen)
		{
			try
			{
				logger.finest("AuditStreamPlugin-" + threadIndex + ": Flushing output writer (preCommit) " + fileName);
				outputBufferedWriter.flush();
				logger.finest("AuditStreamPlugin-" + threadIndex + ": Closing output writer (preCommit) " + fileName);
				outputBufferedWriter.close();
				isOutBufferOpen = false;
			}
			catch (IOException ioe)
			{
				throw new PluginException("Error in doing preCommit for output file: " + outputDir + File.separatorChar
					+ fileName + "\n", ioe);
			}
		}

		renameFile(fileName, fileName + PRECOMMITED_POSTFIX);

		logger.finest("AuditStreamPlugin-" + threadIndex + ": preCommit done.");
	}

	@Override
	@ExcludeObfuscate
	public void postCommit() throws PluginException
	{
		logger.finest("AuditStreamPlugin-" + threadIndex + ": about to do postCommit for file '" + fileName
			+ PRECOMMITED_POSTFIX + "'");

		File file = new File(outputDir, fileName + PRECOMMITED_POSTFIX);

		if (file.exists())
		{
			// A length of zero means no record reached the file, so it is deleted instead of being
			// published as .ready.
			if (file.length() <= 0)
			{
				file.delete();

				// Each branch starts a new timestamped working file and opens a writer on it, so
				// later entries never append to the committed file.
				fileName = PLUGIN_ID + System.currentTimeMillis() + "-" + threadIndex;
				output = new File(outputDir, fileName);

				recoverFileHandle();

				logger.finest("AuditStreamPlugin-" + threadIndex + ": postCommit done (empty file deleted)");
			}
			else
			{
				renameFile(fileName + PRECOMMITED_POSTFIX, fileName + READY_POSTFIX);

				fileName = PLUGIN_ID + System.currentTimeMillis() + "-" + threadIndex;
				output = new File(outputDir, fileName);

				recoverFileHandle();

				logger.finest("AuditStreamPlugin-" + threadIndex + ": postCommit done.");
			}
		}
		else
		{
			fileName = PLUGIN_ID + System.currentTimeMillis() + "-" + threadIndex;
			output = new File(outputDir, fileName);

			recoverFileHandle();

			logger.warning("AuditStreamPlugin-" + threadIndex + ": postCommit done." + "(file '" + fileName
				+ PRECOMMITED_POSTFIX + "' not found)");
		}
	}

	@Override
	@ExcludeObfuscate
	public void recoveryPostCommit(int index) throws PluginException
	{
		logger.finest("AuditStreamPlugin-" + threadIndex + ": about to do recoveryPostCommit.");

		File fileDir = new File(outputDir);
		File[] files = fileDir.listFiles();
		// For index 3 this is "-3.precom".
		String sequence = "-" + index + PRECOMMITED_POSTFIX;
		File file = null;
		ArrayList<String> failedFiles = new ArrayList<String>();
		int ind = 0;

		String name = null;
		for (int i = 0, size = files.length; i < size; i++)
		{
			file = files[i];
			name = file.getName();
			ind = name.length() - 11;
			// The search starts 11 characters before the end, so the sequence must begin in that
			// tail; for "asp_1000-3.precom" (length 17) the start is 6 and the match is at 8,
			// while "asp_1000-3" gives -1 and fails. For names shorter than 11 the start is
			// negative, so indexOf searches from 0 and any match passes.
			if (name.indexOf(sequence, ind) >= ind)
			{
				// split takes a regular expression and keeps the text before its first match, to
				// which .ready is added.
				String newName = name.split(PRECOMMITED_POSTFIX)[0] + READY_POSTFIX;
				// A failed rename is recorded rather than thrown, so every other file is still
				// tried before one exception lists them all.
				if (!file.renameTo(new File(outputDir, newName)))
				{
					failedFiles.add(outputDir + File.separatorChar + name);
				}
			}
		}

		if (failedFiles.size() > 0)
		{
			StringBuffer fileNames = new StringBuffer();
			for (String failedFile : failedFiles)
			{
				fileNames.append(failedFile + "\n");
			}
			throw new PluginException("RecoveryPostCommit could not rename the following files: "
				+ fileNames.toString());
		}

		logger.finest("AuditStreamPlugin-" + threadIndex + ": recoveryPostCommit done.");
	}

	@Override
	@ExcludeObfuscate
	public void recoveryRollback(int index) throws PluginException
	{
		logger.finest("AuditStreamPlugin-" + threadIndex + ": about to do recoveryRollBack (index " + index + ")");

		try
		{
			logger.finest("AuditStreamPlugin-" + threadIndex + ": Closing output writer (recoveryRollback) "
				+ fileName);
			// A close failure is only logged, so the deletion below still runs.
			outputBufferedWriter.close();
			isOutBufferOpen = false;
		}
		catch (IOException ioe)
		{
			logger.log(Level.FINE, "Unable to close writer", ioe);
		}

		File fileDir = new File(outputDir);
		File[] files = fileDir.listFiles();
		String sequence1 = "-" + index + PRECOMMITED_POSTFIX;
		File file = null;
		ArrayList<String> failedFiles = new ArrayList<String>();

		int ind1 = 0;
		int ind2 = 0;
		String name = null;
		for (int i = 0, size = files.length; i < size; i++)
		{
			file = files[i];
			name = file.getName();
			ind1 = name.length() - 11;
			ind2 = name.length() - 4;
			// Same tail test as in recoveryPostCommit: only this index's .precom files are
			// deleted.
			if (name.indexOf(sequence1, ind1) >= ind1)
			{
				logger.finest("AuditStreamPlugin-" + threadIndex + ": About to delete file: " + file.getPath());
				if (!file.delete())
				{
					failedFiles.add(outputDir + File.separatorChar + name);
				}
			}
		}

		if (failedFiles.size() > 0)
		{
			StringBuffer fileNames = new StringBuffer();
			for (String failedFile : failedFiles)
			{
				fileNames.append(failedFile + "\n");
			}
			throw new PluginException("RecoveryRollback operation could not delete the following files:\n"
				+ fileNames.toString());
		}

		logger.finest("AuditStreamPlugin-" + threadIndex + ": recoveryRollBack done.");
	}

	@Override
	@ExcludeObfuscate
	public void rollback() throws PluginException
	{
		logger.finest("AuditStreamPlugin-" + threadIndex + ": about to do rollBack.");

		// Only undoes a completed preCommit by renaming ".precom" back to the working name; the
		// writer closed in preCommit is reopened here, and the rename result is not checked.
		File filePrecom = new File(outputDir, fileName + PRECOMMITED_POSTFIX);

		if (filePrecom.exists())
		{
			logger.finest("AuditStreamPlugin-" + threadIndex + ": about to do rollback for file '" + fileName
				+ PRECOMMITED_POSTFIX + "'");

			output = new File(outputDir, fileName);
			filePrecom.renameTo(output);
			recoverFileHandle();

			logger.finest("AuditStreamPlugin-" + threadIndex + ": precommitted file rename to original name");
		}

		logger.finest("AuditStreamPlugin-" + threadIndex + ": rollBack done.");
	}

	@Override
	@ExcludeObfuscate
	public void setAuditTime(AuditTime time)
	{
		// Not used
	}

	@Override
	@ExcludeObfuscate
	public void setConnection(Connection connection)
	{
		// Not used
	}

	@ExcludeObfuscate
	public File getOutputFile()
	{
		// Returns the current file, which changes after postCommit and rollback.
		return output;
	}

	@ExcludeObfuscate
	public BufferedWriter getOutputFileHandle()
	{
		// Returns the current writer, which recoverFileHandle replaces.
		return outputBufferedWriter;
	}

	private void writeDataIntoFile(StringBuffer data) throws PluginException
	{
		// Write and flush errors are collected so both can be reported in one PluginException.
		StringBuffer error = new StringBuffer();

		try
		{
			logger.finest("AuditStreamPlugin-" + threadIndex + ": Writing to output writer (writeDataIntoFile) "
				+ fileName);
			outputBufferedWriter.write(data.toString());
		}
		catch (IOException ioe)
		{
			String msg = "Could not write to buffer for output file: " + outputDir + File.separatorChar + fileName
				+ "\n" + ioe.toString();
			error.append(msg);
			logger.log(Level.WARNING, msg, ioe);
		}

		try
		{
			logger.finest("AuditStreamPlugin-" + threadIndex + ": Flushing output writer (writeDataIntoFile) "
				+ fileName);
			// Flushing after every record puts each entry in the file immediately, so postCommit's
			// length check sees it.
			outputBufferedWriter.flush();
		}
		catch (IOException ioe)
		{
			// Reopens the handle in append mode; if that fails, its PluginException propagates
			// instead of the collected message.
			recoverFileHandle();

			if (error.length() > 0)
				error.append("\n");
			String msg = "Failed to flush data into output file: " + outputDir + File.separatorChar + fileName + "\n"
				+ ioe.toString();
			error.append(msg);
			logger.log(Level.WARNING, msg, ioe);
		}

		if (error.length() > 0)
			throw new PluginException(error.toString());
	}

	private StringBuffer startRecord(String inputType, String outputType) throws PluginException
	{
		// Every record starts with "RECORD" and the header lines; both callers pass the same type
		// for input and output.
		StringBuffer buff = new StringBuffer();
		buff.append(RECORD + newLine);
		buff.append(META_INPUT_ID + newLine);
		buff.append(META_OUTPUT_ID + newLine);
		buff.append(META_INPUT_TYPE + " " + inputType + newLine);
		buff.append(META_OUTPUT_TYPE + " " + outputType + newLine);
		buff.append(META_ADDKEY + newLine);
		buff.append(META_SOURCE_ID + newLine);
		buff.append(META_FILENAME + newLine);

		return buff;
	}

	private void recoverFileHandle() throws PluginException
	{
		try
		{
			// Null only on the first call, from init.
			if (outputBufferedWriter != null)
			{
				logger.finest("AuditStreamPlugin-" + threadIndex + ": Closing output writer (recoverFileHandle) "
					+ fileName);
				outputBufferedWriter.close();
				isOutBufferOpen = false;
			}
		}
		catch (IOException ioe)
		{
			logger.log(Level.FINE, "Unable to close writer", ioe);
		}

		try
		{
			// Append mode keeps existing content, so after rollback renames .precom back, new
			// records follow the old ones.
			FileWriter outputFileWriter = new FileWriter(output, true);
			logger.finest("AuditStreamPlugin-" + threadIndex + ": Creating output writer (recoverFileHandle) "
				+ fileName + " file: " + output.getPath() + "/" + output.getName());
			outputBufferedWriter = new BufferedWriter(outputFileWriter);
			isOutBufferOpen = true;
		}
		catch (IOException ioe)
		{
			throw new PluginException("Could not open a handle for file: " + output.getAbsolutePath(), ioe);
		}
	}

	private void renameFile(String from, String to) throws PluginException
	{
		logger.finest("AuditStreamPlugin-" + threadIndex + ": Renaming file: " + from + " to: " + to);
		File tmpFile = new File(outputDir, from);

		// The existence check is only logged; renameTo's result alone decides success.
		if (tmpFile.exists())
		{
			logger.finest("AuditStreamPlugin-" + threadIndex + ": File: " + outputDir + from + " exists");
		}
		else
		{
			logger.finest("AuditStreamPlugin-" + threadIndex + ": File: " + outputDir + from + " doesn't exists");
		}

		boolean ok = tmpFile.renameTo(new File(outputDir, to));

		if (!ok)
			throw new PluginException("Could not rename output file: " + tmpFile.getAbsolutePath() + "\n");
	}
}
