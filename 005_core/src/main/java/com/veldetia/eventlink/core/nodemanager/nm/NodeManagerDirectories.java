/*
 * Validates the node manager directories given through the setters, turning the first failed check
 * into an InitException that carries a message key. Call init only after all four setters. An
 * unset internal or home directory fails with a NullPointerException, since exists() is called on
 * it directly. Checks run in a fixed order (status, node status, internal, home) and stop at the
 * first failure, so only one problem is reported per call.
 */
package com.veldetia.eventlink.core.nodemanager.nm;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.InitException;

import java.io.File;

/**
 * Checks the node manager directories.
 */
public class NodeManagerDirectories {

	private File eventlinkHome;
	private File internalDirectory;
	private File statusDirectory;
	private File nodeStatusDirectory;

	/**
	 * @param eventlinkHome The eventlinkHome to set.
	 */
	public void setEventlinkHome(File eventlinkHome) {
		this.eventlinkHome = eventlinkHome;
	}

	/**
	 * @param internalDirectory The internalDirectory to set.
	 */
	public void setInternalDirectory(File internalDirectory) {
		this.internalDirectory = internalDirectory;
	}

	/**
	 * @param statusDirectory The statusDirectory to set.
	 */
	public void setStatusDirectory(File statusDirectory) {
		this.statusDirectory = statusDirectory;
	}

	/**
	 * @param nodeStatusDirectory the nodeStatusDirectory to set
	 */
	public void setNodeStatusDirectory(File nodeStatusDirectory) {
		this.nodeStatusDirectory = nodeStatusDirectory;
	}

	/**
	 * Initializes NodeManagerDirectories.
	 */
	public void init ( ) throws InitException {
		
		try {
			// The FileException message is kept, and the key tells which directory failed: 00011
			// for the status directory, 00036 for the node status directory.
			FileOperations.dirPermissionCheck(statusDirectory, true);
		} catch (FileException e) {
			throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER00011"));
		} 
		try {
			FileOperations.dirPermissionCheck(nodeStatusDirectory, true);
		} catch (FileException e) {
			throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER00036"));
		} 
					
		// The checks go from existence to write access, so the key names the most basic property
		// that fails. For example, a missing directory reports 00006, not 00007 or 00008.
		if(!internalDirectory.exists()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00006";
			msg.text = "Node manager internal directory doesn't exist.";
			throw new InitException(msg);
		}			
		if(!internalDirectory.isDirectory()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00007";
			msg.text = "Node manager internal directory is not a directory.";
			throw new InitException(msg);			
		}
		if(!internalDirectory.canRead()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00008";
			msg.text = "Node manager internal directory is not readable.";
			throw new InitException(msg);			
		}
		if(!internalDirectory.canWrite()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00009";
			msg.text = "Node manager internal directory is not writable.";
			throw new InitException(msg);			
		}
		// Eventlink home is checked last, so a problem with the internal directory is reported
		// even when home is also bad.
		if(!eventlinkHome.exists()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00001";
			msg.text = "Eventlink home doesn't exist.";
			throw new InitException(msg);
		}			
		if(!eventlinkHome.isDirectory()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00002";
			msg.text = "Eventlink home is not a directory.";
			throw new InitException(msg);			
		}
		if(!eventlinkHome.canRead()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00003";
			msg.text = "Eventlink home is not readable.";
			throw new InitException(msg);			
		}
		if(!eventlinkHome.canWrite()) {
			ELMessage msg = new ELMessage();
			msg.key = "NODEMANAGER00004";
            msg.text = "Eventlink home is not writable.";
			throw new InitException(msg);			
		}
        
	}

}
