package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.NodeParamVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * This class serves all node's transaction log files. It will list all files
 * from node's transaction log directory or send any file, from any position or
 * range of bytes from that file.
 * <p>
 * Transaction log path is defined by the node's LatencyTraceLog parameter, but
 * if it is not set, then the default path is used:
 * controlRoot/streamid/nodeid/audit.
 * <p>
 * URL PARAMETERS:
 * <p>
 * <b>streamid=ID</b> the stream ID (mandatory)
 * <p>
 * <b>nodeid=ID</b> the node ID (mandatory)
 * <p>
 * <b>svid=ID</b> the stream version ID
 * <p>
 * <b>nvid=ID</b> the node version ID (mandatory)
 * <p>
 * <b>filelist=1</b> returns the list of transaction log files
 * <p>
 * <b>filename=NAME</b>name of the file to be sent (mandatory if filelist is
 * not set)
 * <p>
 * <b>offset=BYTES</b>start file from bytes
 * <p>
 * <b>length=BYTES</b>size of segment in bytes, used together with offset
 * <p>
 * <b>match=STRING</b>returns file that contains lines matching to string
 * <p>
 * <b>ignorecase=1</b>match is case insensitive, default is 0
 * <p>
 * <b>before=LINES</b>file segment include preceding lines (DEFAULT 0)
 * <p>
 * <b>after=LINES</b>file segment include following lines (DEFAULT 0)
 * <p>
 * <b>previous=1</b>find previous occurrence of match, default 0
 * <p>
 * <b>bytesfromend=N</b>return N number of bytes from the end of file
 * <p>
 * if offset or length are not set, then the whole file is sent
 * <p>
 * if match is set, offset parameter will be used as starting position for the
 * match
 */
@ExcludeObfuscate
public class NodeTransactionLogPrior implements ORIPrior {

	private Logger logger = Logger.getLogger(getClass().getName());
	private HostDirectoryConfig hostDirectoryConfig;
	private NodeDao nodeDao;
	private PlatformTransactionManager transactionManager;
	private TransactionConfig transactionConfig;

	/**
	 * setter for the nodeDao parameter
	 * 
	 * @param nodeDao
	 *            the NodeDao to set
	 */
	@ExcludeObfuscate
	public void setNodeDao(NodeDao nodeDao) {
		this.nodeDao = nodeDao;
	}

	/**
	 * setter for the hostDirectoryConfig parameter
	 * 
	 * @param hostDirectoryConfig
	 *            the HostDirectoryConfig to set
	 */
	@ExcludeObfuscate
	public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
		this.hostDirectoryConfig = hostDirectoryConfig;
	}

	/**
	 * Retrieves the used PlatformTransactionManager
	 * 
	 * @return transactionManager the transactionManager to be used.
	 */

	@ExcludeObfuscate
	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	/**
	 * Modifies the used PlatformTransactionManager
	 * 
	 * @param transactionManager
	 *            the transactionManager to be used.
	 */
	@ExcludeObfuscate
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	/**
	 * Retrieves the used TransactionConfig
	 * 
	 * @return transactionConfig the transaction configuration to be used
	 */

	@ExcludeObfuscate
	public TransactionConfig getTransactionConfig() {
		return transactionConfig;
	}

	/**
	 * Modifies the used TransactionConfig
	 * 
	 * @param transactionConfig
	 *            the transaction configuration to be used
	 */
	@ExcludeObfuscate
	public void setTransactionConfig(TransactionConfig transactionConfig) {
		this.transactionConfig = transactionConfig;
	}

	/**
	 * Only one way of reading the file is used per request, tried in this order: offset with
	 * length, then match, then bytesfromend, then the whole file. A request with offset, length
	 * and match is therefore served as a plain byte range.
	 */
	@Override
	public ORIResponse handleRequest(ORIRequest request) {

		// streamid and nodeid are required. A missing nvid is not rejected, but the parameter
		// lookup then returns null, so the default path under controlRoot is used.
		String streamID = request.getParameter("streamid");
		String nodeID = request.getParameter("nodeid");
		String streamVersionID = request.getParameter("svid");
		String nodeVersionID = request.getParameter("nvid");
		String fileName = request.getParameter("filename");
		ORIResponse response = new ORIHttpResponse();

		// check if stream and node IDs exist
		if (streamID == null || nodeID == null) {
			response.setError(400);
			logger.warning("ORI Server StreamID or NodeID missing: " + request.toString());
			return response;
		}

		// if "filelist" is set, return file list, otherwise return content in
		// "filename"
		if ("1".equals(request.getParameter("filelist"))) {
			ORIStruct fileList = listFiles(streamID, nodeID, streamVersionID, nodeVersionID);
			response.setContent(fileList);

		} else {
			// get filename and access rights for the file
			if (fileName == null) {
				response.setError(400);
				logger.warning("ORI Server filelist or filename must be defined: " + request.toString());
				return response;
			}

			String txLogPath = getNodeTxLogPath(streamID, nodeID, streamVersionID, nodeVersionID);

			// Prepare file and calculate start/length
			File logFile = new File(txLogPath, fileName);
			logger.finest("Retrieving transaction log from " + txLogPath + "/" + fileName);
			String offset = request.getParameter("offset");
			String length = request.getParameter("length");
			String match = request.getParameter("match");
			String bytesFromEnd = request.getParameter("bytesfromend");

			// The path check runs first and gives the same 404 as a missing or unreadable file.
			// normalize() folds '..' segments, so a filename like ../../x resolves outside
			// txLogPath and is refused.
			if (!isInsideDirectory(new File(txLogPath), logFile) || !logFile.exists() || !logFile.canRead()) {
				response.setError(404);
				logger.warning("ORI Server file not found: " + request.toString());
				return response;
			}

			// Both values must be present for a byte range. With only one of them, the request
			// falls through to match, bytesfromend or the whole file.
			if (offset != null && length != null) {

				try {
					response.setContentFile(logFile, Long.parseLong(offset), Long.parseLong(length));
				} catch (NumberFormatException numExcep) {
					response.setError(400);
					logger.warning("ORI Server offset or length is not number: " + request.toString());
					return response;
				}

			} else if (match != null) {

				int linesBefore = 0;
				int linesAfter = 0;
				long offsetValue = 0;
				boolean ignoreCase = "1".equals(request.getParameter("ignorecase"));

				// Parsing stops at the first non-numeric value and the rest keep their defaults.
				// For example, before=2, after=x, offset=100 gives 2 lines before, 0 after and a
				// start at 0.
				try {
					if (request.getParameter("before") != null) {
						linesBefore = Integer.parseInt(request.getParameter("before"));
					}
					if (request.getParameter("after") != null) {
						linesAfter = Integer.parseInt(request.getParameter("after"));
					}
					if (offset != null) {
						offsetValue = Long.parseLong(offset);
					}
				} catch (NumberFormatException numExcep) {
					// parameters are not numbers, use defaults
				} catch (NullPointerException ptrExc) {
					response.setError(400);
					logger.warning("ORI Server before, after or offset is null: " + request.toString());
					return response;
				}

				// Negative values are clamped to 0, so before=-3 behaves like no preceding lines.
				if (linesBefore < 0) {
					linesBefore = 0;
				}
				if (linesAfter < 0) {
					linesAfter = 0;
				}
				if (offsetValue < 0) {
					offsetValue = 0;
				}

				FileScanner scanner = new FileScanner(logFile);
				// previous=1 selects findPrevious; any other value selects findNext. Both start
				// from offsetValue.
				if ("1".equals(request.getParameter("previous"))) {
					response.setContent(scanner.findPrevious(match, offsetValue, linesBefore, linesAfter, ignoreCase));
				} else {
					response.setContent(scanner.findNext(match, offsetValue, linesBefore, linesAfter, ignoreCase));
				}

			} else if (bytesFromEnd != null) {

				long nbrOfBytes;
				long offsetValue;

				try {
					nbrOfBytes = Long.parseLong(bytesFromEnd);
					// Example: a 1000-byte file with bytesfromend=300 gives offset 700 and length
					// 300. When N exceeds the file size, the start is clamped to 0 and N is still
					// passed as the length.
					offsetValue = logFile.length() - nbrOfBytes;
					if (offsetValue < 0) {
						offsetValue = 0;
					}
				} catch (NumberFormatException numExcep) {
					response.setError(400);
					logger.warning("ORI Server bytesfromend is not number: " + request.toString());
					return response;
				} catch (NullPointerException ptrExc) {
					response.setError(400);
					logger.warning("ORI Server bytesfromend is null: " + request.toString());
					return response;
				}

				response.setContentFile(logFile, offsetValue, nbrOfBytes);

			} else {
				// Without range, match or bytesfromend parameters, the whole file is sent.
				response.setContentFile(logFile);
			}
		}

		return response;
	}

	/**
	 * Returns list of log files of the node. When the default path is used,
	 * ".log" files are listed from the instance sub directories of the log
	 * directory. Otherwise only files from the log directory are listed.
	 * 
	 * @return List of found files
	 */
	private ORIStruct listFiles(String streamID, String nodeID, String streamVersionID, String nodeVersionID) {

		// get path to log directory from node parameters
		String txLogPath = getNodeTxLogPath(streamID, nodeID, streamVersionID, nodeVersionID);
		// This repeats the lookup done by getNodeTxLogPath. Both apply the same null/blank test,
		// which keeps the directory and the layout chosen here in agreement.
		boolean isDefaultPath = isDefaultTxLogPath(streamID, nodeID, streamVersionID, nodeVersionID);

		logger.finest("Is transaction log stored in default AuditFilePath? " + isDefaultPath);

		// List files from the log directory
		File logDirectory = new File(txLogPath);
		// listFiles() returns null when the path is not a directory or cannot be read. That case
		// yields an empty list rather than an error.
		File[] fileList = logDirectory.listFiles();
		if (fileList == null) {
			fileList = new File[0];
		}
		ORIStruct files = new ORIStruct();

		// In the default path every sub directory holds the logs of one
		// instance
		if (isDefaultPath) {
			logger.fine("Scanning log subdirectories from directory '" + logDirectory.getAbsolutePath() + "'.");
			// Default layout: each subdirectory is one instance, and only its .log files are
			// reported, with the subdirectory name as instance. Plain files directly in the audit
			// directory are not listed.
			for (int i = 0; i < fileList.length; i++) {
				if (!fileList[i].getName().equals(".") && !fileList[i].getName().equals("..")) {
					if (fileList[i].isDirectory()) {
						File[] logFiles = fileList[i].listFiles();
						for (int j = 0; j < logFiles.length; j++) {
							if (logFiles[j].getName().endsWith(".log")) {
								ORIStruct file = new ORIStruct();
								file.setString("name", logFiles[j].getName());
								file.setString("length", logFiles[j].length() + "");
								file.setString("instance", fileList[i].getName());
								file.setString("lastmodified", logFiles[j].lastModified() + "");
								files.addStruct("files", file);
							}
						}
					}
				}
			}
		} else {
			logger.fine("Listing logs from directory '" + logDirectory.getAbsolutePath() + "'.");
			// Configured layout: every entry of the directory is reported, subdirectories
			// included, with instance 0. Length is in bytes and lastmodified in milliseconds since
			// the epoch, both sent as strings.
			for (int i = 0; i < fileList.length; i++) {
				if (!fileList[i].getName().isEmpty()) {
					ORIStruct file = new ORIStruct();
					file.setString("name", fileList[i].getName());
					file.setString("length", fileList[i].length() + "");
					file.setString("instance", "0");
					file.setString("lastmodified", fileList[i].lastModified() + "");
					files.addStruct("files", file);
				}
			}
		}
		return files;
	}

	/**
	 * Resolve the path for transaction logs from the configuration containing
	 * the parameters for a node. If LatencyTraceLog parameter is not defined,
	 * use default directory of controlRoot/<stream id>/<node id>/audit.
	 * 
	 * @return path to transaction log files
	 */
	private String getNodeTxLogPath(String streamID, String nodeID, String streamVersionID, String nodeVersionID) {

		// get value of the parameter from database
		String txLog = getNodeParameter(nodeVersionID, "LatencyTraceLog");

		// return the default path when filepath is "", null
		// or contains only white spaces.
		if (null == txLog || txLog.trim().isEmpty()) {
			// Example: controlRoot /ctl, streamid 5 and nodeid 7 give /ctl/5/7/audit.
			File logDir = new File(hostDirectoryConfig.getControlRoot());
			txLog = logDir + "/" + streamID + "/" + nodeID + "/audit";
		} else {
			// remove the file name from the configured file path
			// and use only the path to the log dir
			txLog = txLog.substring(0, txLog.lastIndexOf("/"));
		}
		return txLog;
	}

	/**
	 * Resolve if the used transaction log path is a default path. Default path
	 * is used when LatencyTraceLog parameter is not defined, or it is set to
	 * an empty string.
	 * 
	 * @return true if default path is used
	 */
	private boolean isDefaultTxLogPath(String streamID, String nodeID, String streamVersionID, String nodeVersionID) {

		// get value of the parameter from database
		String txLog = getNodeParameter(nodeVersionID, "LatencyTraceLog");

		// the default path is used when filepath is "", null
		// or contains only white spaces.
		boolean isDefault;
		// This must stay in step with the test in getNodeTxLogPath, or listFiles would scan a
		// layout that does not match the path.
		if (null == txLog || txLog.trim().isEmpty()) {
			isDefault = true;
		} else {
			isDefault = false;
		}
		return isDefault;
	}

	/**
	 * True only for a strict descendant. The base itself is refused, so a filename of "." does not
	 * name the directory. Both paths are made absolute first, so a relative txLogPath is resolved
	 * against the working directory.
	 */
	private boolean isInsideDirectory(File baseDir, File file) {
		Path base = baseDir.toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		return !target.equals(base) && target.startsWith(base);
	}

	/**
	 * Returns null when the parameter is absent or has a null value, when nodeVersionID is null or
	 * not an int, when the node cannot be loaded, or when the transaction fails. Callers treat
	 * null as the default path. The first parameter with a matching name wins.
	 */
	private String getNodeParameter(String nodeVersionID, String key) {
		
		String value = null;
		Set<NodeParamVO> nodeParams;
		boolean found = false;

		try {
			TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
			nodeParams = null;
			try {
				NodeVO nodeVO = nodeDao.getNode(Integer.parseInt(nodeVersionID));
				logger.finest("Got node: " + nodeVO.getName());
				nodeParams = nodeVO.getNodeParams();
			} catch (DaoException daoExc) {
				transactionManager.rollback(transaction);
				logger.log(Level.WARNING, "Unable to load node parameters from the database.", daoExc);
			} catch (NumberFormatException numExc) {
				transactionManager.rollback(transaction);
				logger.log(Level.WARNING, "Node version ID is not a number: " + nodeVersionID, numExc);
			}
			if (null != nodeParams) {
				logger.finest("Searching for value of '" + key + "' from nodeParams of node '" + nodeVersionID + "'.");
				for(NodeParamVO vo : nodeParams) {
					if (vo.getId().getParameter().equals(key)) {
						if(null == vo.getValue()) {
							logger.finest("Parameter " + key + " is not defined.");
						} else {
							value = vo.getValue();
							logger.finest("Got value for parameter " + key + ": " + value);
						}
						found = true;
						break;
					}
				}
				transactionManager.commit(transaction);
				if(!found) {
					logger.finest("Parameter '" + key + "' not found.");
				}
			} else {
				logger.warning("nodeParams is null for nodeVersionID: " + nodeVersionID);
			}
		} catch (TransactionException txExc) {
			logger.log(Level.WARNING, "Unable to load node libraries from the database.", txExc);
		}
		return value;
	}
}
