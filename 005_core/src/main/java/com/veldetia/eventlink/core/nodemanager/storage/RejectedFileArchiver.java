/*
 * Packs a set of rejected stored files into a jar, then either deletes the originals or unlocks
 * them again. With a list file, archive() writes each file's path relative to storageRoot into
 * that file, builds the jar from it, renames it with ".ready" and deletes the sources. Without
 * one, paths stay in memory and the jar is written under an uncommitted suffix; the caller then
 * calls commit() to rename jars and delete sources, or abort() to unlock them. crashRecovery()
 * redoes the matching step for a lock left behind, and getStatus() reports counters that the
 * private steps update.
 */
package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;

public class RejectedFileArchiver {
	private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.nodemanager.storage") ;
	private File listFile ;
	private File storageRoot ;
	private List<OfflineFile> files ;
	private List<String> fileNames ;
	private TakeOfflineAction offlineAction ;
	/**
	 * Progress counters for getStatus(); they only grow and are never reset, so they cover every
	 * call made on this instance.
	 */
	private int filesUnlocked = 0 ;
	private int filesArchived = 0 ;
	private int filesDeleted = 0 ;
	/**
	 * Name of the file last touched by jar(), deleteFiles() or unlockFiles(); empty until one of
	 * them runs.
	 */
	private String fileProcessing = "" ;

	public RejectedFileArchiver(File storageRoot, File listFile, List<OfflineFile> files) {
		this.listFile = listFile ;
		this.files = files ;
		this.storageRoot = storageRoot ;
		this.offlineAction = null ;
		logger.info("Storage root is '" + storageRoot.getAbsolutePath() +"'") ;
		logger.info("Storage list file is '" + (listFile != null ? listFile.getAbsolutePath() : null) +"'") ;
	}

	/**
	 * In-memory mode: jar() asks offlineAction.isAbort() after each entry, and commit() and
	 * abort() report their status to it, so it must not be null here.
	 */
	public RejectedFileArchiver(File storageRoot, List<OfflineFile> files, TakeOfflineAction offlineAction) {
		this.listFile = null ;
		this.files = files ;
		this.storageRoot = storageRoot ;
		this.fileNames = null ;
		this.offlineAction = offlineAction ;
		logger.info("Storage root is '" + storageRoot.getAbsolutePath() +"'") ;
	}

	/**
	 * Both branches build the path list first, then the jar. On failure they unlock the source
	 * files and delete the partial target so that nothing is lost or left half-archived.
	 */
	public File archive(File targetFile) throws StorageException {
		logger.info("Archiving to file '"+ targetFile.getAbsolutePath() +"'") ;
		if (listFile != null) {
			try {
				createListFile() ;
			} catch (IOException ex) {
				unlockFiles() ;
				targetFile.delete() ;
				listFile.delete() ;
				logger.info("Creating listfile failed '"+listFile.getAbsolutePath()+"' " + ex.toString() ) ;
				throw new StorageException(new ELMessage("NODEMANAGER10004", listFile.getAbsolutePath(), ex.toString())) ;
			}
			try {
				jar(targetFile) ;
			}
			catch (StorageException e) {
				unlockFiles() ;
				targetFile.delete() ;
				listFile.delete() ;
				logger.info("Creating jar-package failed '"+targetFile.getAbsolutePath()+"' " + e.toString() ) ;
			}
			// The list file is renamed to ".ready" only once the jar step has finished.
			// renameListfile() repoints listFile, so the delete below removes the ".ready" file.
			renameListfile() ;
			deleteFiles() ;
			listFile.delete() ;
		}
		else {
			try {
				createListFile() ;
			} catch (IOException ex) {
				unlockFiles() ;
				targetFile.delete() ;
				// No list file exists in this mode, so the message carries "N/A" in place of its
				// path.
				throw new StorageException(new ELMessage("NODEMANAGER10004", "N/A", ex.toString())) ;
			}
			try {
				jar(targetFile) ;
			}
			catch (StorageException e) {
				unlockFiles() ;
				targetFile.delete() ;
				logger.info("Creating jar-package failed '"+targetFile.getAbsolutePath()+"' " + e.toString() ) ;
				throw new StorageException(new ELMessage("NODEMANAGER10014", e.toString())) ;
			}
		}
		logger.info("Rejected file archive created '"+ targetFile.getAbsolutePath() +"'" ) ;
		return targetFile ;
	}

	/**
	 * The storage lock is set to LOCK_OFFLINE_ABORT before unlocking, so a crash mid-way makes
	 * crashRecovery() unlock again. If either call throws, unlockFiles() is skipped and the error
	 * is dropped.
	 */
	public void abort(RejectedStorage storageDir) {
		try {
			offlineAction.setStatus(TakeOfflineAction.STATUS_ABORT, "Aborting") ;
			storageDir.setLock(RejectedStorage.LOCK_OFFLINE_ABORT);
			unlockFiles() ;
		} catch (StorageException e) {
		}
	}

	/**
	 * Each entry of jarFiles is a target given to archive(); its data lies in that name plus
	 * UNCOMMITTED_JAR_SUFFIX. LOCK_OFFLINE_COMMIT is set first, so after a crash crashRecovery()
	 * deletes the sources instead of unlocking them.
	 */
	public void commit(RejectedStorage storageDir, List<File> jarFiles) throws StorageException {
		try {
			offlineAction.setStatus(TakeOfflineAction.STATUS_COMMIT, "Committing") ;
			storageDir.setLock(RejectedStorage.LOCK_OFFLINE_COMMIT);
			for (File file : jarFiles) {
				String fileName = file.toString() ;
				logger.info("Renaming offlined file: '" +fileName +"'") ;
				// Cuts at the first "." in the file name part of the path. For example, "/x/out.jar"
				// becomes "/x/out".
				int nameStart = fileName.lastIndexOf(File.separator) + 1 ;
				int dotIndex = fileName.indexOf(".", nameStart) ;
				String finalFileName = dotIndex < 0 ? fileName : fileName.substring(0, dotIndex) ;
				// Name clashes are resolved by appending a counter, e.g. "/x/out.jar", then
				// "/x/out_1.jar", "/x/out_2.jar", until a free name is found.
				File finalFile = new File(finalFileName + ".jar") ;
				int index = 1 ;
				try { Thread.sleep(10) ; } catch (InterruptedException ex) {} ;
				while (finalFile.exists()) {
					logger.info("Offline file: '"+finalFile.toString() +"' already exist adding an index ("+index+") to it") ;
					finalFile = new File(finalFileName + "_"+index+".jar") ;
					index ++ ;
				}
				logger.info("Final file name for offline file '"+fileName+"'is '"+finalFile.toString() +"'") ;
				File unCommittedFile = new File(fileName + TakeOfflineAction.UNCOMMITTED_JAR_SUFFIX);
				logger.info("Renaming uncommitted file: '"+unCommittedFile.toString() +"' to '"+finalFile.toString() +"'") ;
				// A failed rename stops the loop with the lock still LOCK_OFFLINE_COMMIT. Sources
				// are then not deleted and the lock is not released here.
				if (!unCommittedFile.renameTo(finalFile)) {
					throw new StorageException(new ELMessage("NODEMANAGER10015", unCommittedFile.toString())) ;
				}
			}
			deleteFiles() ;
			storageDir.releaseLock();
			offlineAction.setStatus(TakeOfflineAction.STATUS_READY, "All files commited") ;
		} catch (StorageException e) {
			throw e ;
		}
	}

	/**
	 * Any lock type other than the three checked here leaves the files untouched.
	 */
	public void crashRecovery(String lockType) throws InitException {

		if (lockType.equals(RejectedStorage.LOCK_OFFLINE) || lockType.equals(RejectedStorage.LOCK_OFFLINE_ABORT)) {
				unlockFiles();
		}
		else if  (lockType.equals(RejectedStorage.LOCK_OFFLINE_COMMIT)) {
				deleteFiles() ;
		}
	}

	public ORIStruct getStatus() {
		ORIStruct struct = new ORIStruct() ;
		struct.setString("currentfile", fileProcessing) ;
		struct.setString("filesarchived", Integer.toString(filesArchived)) ;
		struct.setString("filesdeleted", Integer.toString(filesDeleted)) ;
		struct.setString("filesunlocked", Integer.toString(filesUnlocked)) ;
		return struct ;
	}

	/**
	 * Each path is streamID/nodeID/rejected/storage/slot/fileName relative to storageRoot. For
	 * example stream "s1", node "n2", storage "a", slot 4 and file "ev_7" give
	 * "s1/n2/rejected/a/4/ev_7" with '/' as separator.
	 */
	private void createListFile() throws IOException {
		if (listFile != null) {
			logger.info("Creating filelist file '"+listFile.getAbsolutePath()+"'") ;
			// FileWriter replaces any existing content of the list file.
			FileWriter fileWriter = new FileWriter(listFile) ;
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter) ;
			for (OfflineFile offlineFile : files) {
				StringBuffer filePath = new StringBuffer() ;
				filePath.append(offlineFile.getStreamID()).append(File.separator).append(offlineFile.getNodeID());
				filePath.append(File.separator).append("rejected").append(File.separator);
				filePath.append(offlineFile.getStorage()).append(File.separator).append(offlineFile.getSlot());
				filePath.append(File.separator).append(offlineFile.getFile().getName()) ;
				bufferedWriter.write(filePath.toString());
				bufferedWriter.newLine();
				logger.finer("Written rejected filepath to filelistfile '"+filePath.toString()+"'") ;
			}
			bufferedWriter.flush() ;
			bufferedWriter.close() ;
		}
		else {
			logger.info("Creating list of filenames") ;
			fileNames = new ArrayList<String>() ;
			for (OfflineFile offlineFile : files) {
				StringBuffer filePath = new StringBuffer() ;
				filePath.append(offlineFile.getStreamID()).append(File.separator).append(offlineFile.getNodeID());
				filePath.append(File.separator).append("rejected").append(File.separator);
				filePath.append(offlineFile.getStorage()).append(File.separator).append(offlineFile.getSlot());
				filePath.append(File.separator).append(offlineFile.getFile().getName()) ;
				fileNames.add(filePath.toString()) ;
				logger.finer("Added new file to filelist '"+filePath.toString()+"'") ;
			}
		}
	}

	/**
	 * On success listFile points at the renamed file, and later calls use that name.
	 */
	private void renameListfile() throws StorageException {
		String name = listFile.getAbsolutePath() ;
		name += ".ready" ;
		File newFile = new File(name) ;
		if (!listFile.renameTo(newFile))
			throw new StorageException(new ELMessage("NODEMANAGER10007", listFile.getAbsolutePath().toString(), newFile.getAbsolutePath().toString())) ;
	 	listFile = newFile ;
	}

	/**
	 * A failed delete is not checked, so filesDeleted counts attempts, not successes.
	 */
	private void deleteFiles(){
		Set parents = new HashSet() ;
		for ( int i=0 ; i<files.size(); i++ ) {
			OfflineFile offlineFile = files.get(i) ;
			File file = offlineFile.getFile() ;
			// The set keeps each parent directory once, even when many files share it.
			parents.add(file.getParentFile()) ;
			fileProcessing = file.toString() ;
			file.delete() ;
			filesDeleted ++ ;
		}
		// Touch each grandparent and remove the (now possibly empty) parent directories
		Iterator iter = parents.iterator() ;
		while (iter.hasNext()) {
			File file = (File)iter.next() ;
			File parent = file.getParentFile() ;
			// The grandparent's modification time is bumped, then the parent is removed.
			// File.delete() only removes a directory that is empty, so shared or non-empty
			// directories stay.
			parent.setLastModified(System.currentTimeMillis()) ;
			file.delete() ;
		}
	}

	/**
	 * filesUnlocked counts each call to OfflineFile.unlock(); a repeated unlock through abort() or
	 * crashRecovery() counts again.
	 */
	private void unlockFiles() {
			for ( int i=0 ; i<files.size(); i++ ) {
				OfflineFile offlineFile = files.get(i) ;
				 fileProcessing = offlineFile.getFile().toString() ;
				offlineFile.unlock() ;
				filesUnlocked ++ ;
		 	}
	}

	/**
	 * Every path must contain "_", or substring throws. The entry name cuts at the last "_", e.g.
	 * "s1/n2/rejected/a/4/ev_7" becomes "s1/n2/rejected/a/4/ev".
	 */
	private void jar(File target) throws StorageException {
		byte buffer[] = new byte[4096];
		if (listFile == null) {
			try {
				// The jar is written under the uncommitted suffix; commit() later renames it to
				// its final ".jar" name.
				File targetProcessing = new File(target.toString() +TakeOfflineAction.UNCOMMITTED_JAR_SUFFIX);
				JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(targetProcessing));
				for (int i=0 ; i<fileNames.size(); i++ ) {
					String path = fileNames.get(i);
					fileProcessing = path ;
					// Entry name drops the trailing "_..." suffix of the stored file name
					JarEntry entry = new JarEntry(path.substring(0, path.lastIndexOf("_"))) ;
					jarOut.putNextEntry(entry);
					File file = new File(storageRoot.getAbsolutePath() + File.separatorChar + path) ;
					FileInputStream fis = new FileInputStream(file);
					int bytesRead ;
					while ((bytesRead = fis.read(buffer)) != -1)
						jarOut.write(buffer, 0, bytesRead) ;
					fis.close();
					jarOut.flush();
					jarOut.closeEntry();
					filesArchived ++ ;
					// The abort flag is polled after each finished entry. On abort the loop stops
					// and the jar is closed with the entries written so far.
					if (offlineAction.isAbort()) break ;
				}
				jarOut.close();
			}
			catch (IOException ex) {
				throw new StorageException(new ELMessage("NODEMANAGER10005", target.getAbsolutePath(), ex.toString())) ;
			}
		}
		else {
			try {
				// List-file mode writes straight to the target and reads the paths back from the
				// list file written by createListFile(). It neither updates the counters nor
				// checks for abort.
				JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(target));
				BufferedReader in = new BufferedReader(new FileReader(listFile));
				String path = null ;
				while ((path = in.readLine()) != null) {
					JarEntry entry = new JarEntry(path.substring(0, path.lastIndexOf("_"))) ;
					jarOut.putNextEntry(entry);
					File file = new File(storageRoot.getAbsolutePath() + File.separatorChar + path) ;
					FileInputStream fis = new FileInputStream(file);
					int bytesRead ;
					while ((bytesRead = fis.read(buffer)) != -1)
						jarOut.write(buffer, 0, bytesRead) ;
					fis.close();
					jarOut.flush();
					jarOut.closeEntry();
				}
				in.close();
				jarOut.close();
			}
			catch (IOException ex) {
				throw new StorageException(new ELMessage("NODEMANAGER10005", target.getAbsolutePath(), ex.toString())) ;
			}
		}
	}

}
