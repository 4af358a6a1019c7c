package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageExporter;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageRoot;
import com.veldetia.eventlink.core.nodemanager.storage.StorageException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class serves all rejected storage. It will list rejected storage files
 * and export any file, from any position with any length
 * <p>
 * URL parameters:
 * <p>
 * filelist=1 returns the list of existing files
 * <p>
 * detailed=1 returns the list with full information of node, slot and file
 * <p>
 * offset=bytes start file exporting from this offset (bytes)
 * <p>
 * json=1 returns list of files in JSON format. Can be used only with filelist=1
 * <p>
 * length=bytes number of bytes exported (bytes)
 * <p>
 * (NOTE: offset and length must be set for exporting)
 * <p>
 * nodeid=id file is in given node (mandatory)
 * <p>
 * storagename=name file in given storage (mandatory)
 * <p>
 * slot=key file in given slot (mandatory)
 * <p>
 * fileid=id name of the file to be exported (mandatory)
 * <p>
 * fromtime=timestamp file should be modified after this date
 * <p>
 * totime=timestamp file should be modified before this date
 * <p>
 * (NOTE: both parameters fromtime and totime must be set for a valid time range)
 */
@ExcludeObfuscate
public class RejectedStoragePrior implements ORIPrior {

	private RejectedStorageRoot rejectedStorageRoot;
	private File temporaryDir;
	/**
	 * init deletes files starting with this prefix, so it must match the names built in
	 * getTempFileName.
	 */
	private String tempFilePrefix = "temporaryStrorageFile";
	private static int tempFileNumber = 0;
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * setter for the rejectedStorageRoot parameter
	 * 
	 * @param rejectedStorageRoot
	 *            the RejectedStorageRoot to set
	 */
	@ExcludeObfuscate
	public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) {
		this.rejectedStorageRoot = rejectedStorageRoot;
	}

	/**
	 * setter for the temporaryDir parameter
	 * 
	 * @param dir
	 *            the temporaryDir to set
	 */
	@ExcludeObfuscate
	public void setTemporaryDir(String dir) {
		temporaryDir = new File(dir);
	}

	/**
	 * Deletes old temporary files and creates temporary directory if it does
	 * not exist.
	 */
	@ExcludeObfuscate
	public void init() {
		// Create directory for temporary files
		if (!(temporaryDir.exists()) && !(temporaryDir.mkdir())) {
			logger.warning("Unable to create directory for rejected storage exports: " + temporaryDir);
		}

		// delete old temporary files
		File[] files = temporaryDir.listFiles();

		// mkdir creates only the last directory level. If it failed, listFiles returns null and
		// the cleanup is skipped.
		if (files == null) {
			return;
		}

		// Exports are not deleted after being served in handleRequest. This pass removes those
		// left from earlier runs.
		for (int j = 0; j < files.length; j++) {
			if (files[j].getName().startsWith(tempFilePrefix)) {
				if (!files[j].delete()) {
					logger.warning("Unable to delete file: " + files[j].toString());
				}
			}
		}
	}

	@Override
	public ORIResponse handleRequest(ORIRequest request) throws ORIException {

		long nodeID = 0;
		try {
			// Integer.parseInt throws NumberFormatException for a missing, non-numeric or
			// beyond-int nodeid. All of these leave nodeID at 0, which in list mode means the
			// whole storage root.
			nodeID = Integer.parseInt(request.getParameter("nodeid"));
		} catch (NumberFormatException exp) {
			// used default value 0
		}

		String storage = request.getParameter("storagename");
		String slot = request.getParameter("slot");
		String fileID = request.getParameter("fileid");
		String offset = request.getParameter("offset");
		String length = request.getParameter("length");
		String fromTime = request.getParameter("fromtime");
		String toTime = request.getParameter("totime");
		String json = request.getParameter("json");
		String detailed = request.getParameter("detailed");

		ORIResponse response = new ORIHttpResponse();

		// A time range needs both ends. Long.parseLong(null) fails, so giving only fromtime or
		// only totime is rejected with 400. This check runs before the storage readiness check.
		if(fromTime!=null || toTime!=null) {
			if(!isValidTimeStamp(fromTime) || !isValidTimeStamp(toTime)) {
				response.setError(400);
				logger.warning("Invalid fromtime (" + fromTime + ") or totime (" + toTime + ")");
				return response;
			}
		}

		if (!rejectedStorageRoot.isReady()) {
			response.setError(503, "Storage is not ready");
			logger.warning("ORI Server storage not ready: " + request.toString());
			return response;
		}

		// if "filelist" is set, return file list, otherwise export the file
		// given by "fileid"
		if ("1".equals(request.getParameter("filelist"))) {

			try {
				ORIStruct struct = null;

				// The branches are tried in order. A storage given with both fromtime and totime
				// is listed by time range even when slot or fileid is also given. detailed=1 only
				// affects the root and time-range listings.
				if (nodeID == 0) {
					rejectedStorageRoot.refresh();
					if ("1".equals(detailed)) {
						struct = rejectedStorageRoot.toDetailedORI();
					} else {
						struct = rejectedStorageRoot.toORI();
					}
				} else if (nodeID != 0 && storage == null) {
					rejectedStorageRoot.getNode(nodeID).refresh();
					struct = rejectedStorageRoot.getNode(nodeID).toORI(true);
				} else if (nodeID != 0 && storage != null && fromTime != null && toTime != null) {
					rejectedStorageRoot.getNode(nodeID).getStorage(storage).refresh();
					if ("1".equals(detailed)) {
						struct = rejectedStorageRoot.getNode(nodeID).getStorage(storage).toDetailedORI(fromTime, toTime);
					} else {
						struct = rejectedStorageRoot.getNode(nodeID).getStorage(storage).toORI(fromTime, toTime);
					}
				} else if (nodeID != 0 && storage != null && slot == null) {
					rejectedStorageRoot.getNode(nodeID).getStorage(storage).refresh();
					struct = rejectedStorageRoot.getNode(nodeID).getStorage(storage).toORI(true);
				} else if (nodeID != 0 && storage != null && slot != null && fileID == null) {
					rejectedStorageRoot.getNode(nodeID).getStorage(storage).getSlot(slot).refresh();
					struct = rejectedStorageRoot.getNode(nodeID).getStorage(storage).getSlot(slot).toORI(true);
				} else if (nodeID != 0 && storage != null && slot != null && fileID != null) {
					rejectedStorageRoot.getNode(nodeID).getStorage(storage).getSlot(slot).refresh();
					struct = rejectedStorageRoot.getNode(nodeID).getStorage(storage).getSlot(slot).getFile(fileID).toORI();
				}

				if (struct != null) {
					if ("1".equals(json)) {
						try {
							response.setContent(struct.toJson(), "application/json");
						} catch (IOException e) {
							logger.log(Level.SEVERE, "Failed to convert ORI struct to Json", e);
							response.setError(404);
						}
					} else {
						response.setContent(struct);
					}
				} else {
					logger.warning("Invalid node id (" + nodeID + ") or storage (" + storage + ") or timeslot (" + slot
							+ ") or fileid (" + fileID + ")");
					response.setError(404);
				}
			} catch (NullPointerException npExp) {
				response.setError(404);
				logger.warning(
						"Invalid node id (" + nodeID + ") or storage (" + storage + ") or timeslot (" + slot + ") or fileid (" + fileID + ")");
			}

		} else {

			// check the parameters needed for exporting
			if (storage == null || fileID == null || offset == null || length == null) {
				response.setError(400);
				logger.warning("ORI Server filelist or storage must be defined: " + request.toString());
				return response;
			}

			// Create tempfile for the exported file
			File tempFile = new File(temporaryDir, getTempFileName());
			File storageFile = null;
			// slot is not among the checked parameters. Any exception from this lookup, whatever
			// its cause, is answered with 404, and the temporary name drawn above is then left
			// unused.
			try {
				rejectedStorageRoot.getNode(nodeID).getStorage(storage).getSlot(slot).refresh();
				storageFile = rejectedStorageRoot.getNode(nodeID).getStorage(storage).getSlot(slot).getFile(fileID).getFile();
			} catch (Exception exp) {
				response.setError(404);
				logger.warning("ORI Server file not found: " + request.toString());
				return response;
			}
			RejectedStorageExporter exporter = new RejectedStorageExporter(storageFile);

			try {
				// offset and length are parsed only after the lookup. An unknown file therefore
				// gives 404 before a bad number can give 400.
				exporter.export(tempFile, Long.parseLong(offset), Long.parseLong(length));
				response.setContentFile(tempFile);
			} catch (NumberFormatException numExcep) {
				response.setError(400);
				logger.warning("ORI Server offset or length is not number: " + request.toString());
				return response;

			} catch (StorageException e) {
				response.setError(404);
				logger.warning("ORI Server file not found: " + request.toString());
				return response;
			}
		}
		return response;
	}

	/**
	 * Generates temporary filename from prefix, counter and current timestamp
	 * 
	 * @return filename
	 */
	private synchronized String getTempFileName() {
		// The counter keeps names made in the same millisecond apart, and the time keeps them
		// apart from files left by an earlier run. Example: the third call gives
		// temporaryStrorageFile_3_<millis>.
		tempFileNumber++;
		Date date = new Date();
		String name = tempFilePrefix + "_" + tempFileNumber + "_" + date.getTime();
		return name;
	}

	/**
	 * Validates time stamp so that it is a number in the range of
	 * 19000101000000 - 29991231230000
	 * 
	 * @param timeStamp
	 *            time stamp to be validated
	 * @return false if value is not a number or is in a different range
	 */
	private boolean isValidTimeStamp(String timeStamp) {
		long time;
		try {
			time = Long.parseLong(timeStamp);

			// The bounds read as yyyyMMddHHmmss, but only the numeric range is checked, not each
			// field.
			long minValue = Long.parseLong("19000101000000");
			long maxValue = Long.parseLong("29991231230000");

			if (time < minValue || time > maxValue) {
				return false;
			} else {
				return true;
			}

		} catch (NumberFormatException e) {
			return false;
		}
	}
}
