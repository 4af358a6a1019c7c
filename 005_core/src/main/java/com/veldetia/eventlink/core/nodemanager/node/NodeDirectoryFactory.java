package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.logging.Logger;

@ExcludeObfuscate
public class NodeDirectoryFactory
{
	// Configuration parameters
	private HostDirectoryConfig hostDirectoryConfig;

	/** The root dir of the streams. */
	private File storageRoot;

	/** The root dir of the control files. */
	private File controlRoot;

	/** link farm dir. */
	private File symlinkRoot;

	/** The root dir of the status files. */
	private File statusRoot;

	/** The root dir of the libraries. Here has to be placed the external nodes: app_sender, app_receiver, c_node, perl_node, etc.*/
	private File libraryRoot;

	private Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 *	Sets the host directory configuration, which provides the storage root
	 *	and the control root used by {@link #init()}.
	 */
	@ExcludeObfuscate
	public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig)
	{
		this.hostDirectoryConfig = hostDirectoryConfig;
	}
	
	/**
	 * Sets the storage root dir.
	 * @param dir The storage root dir.
	 */
	public void setStorageRoot( File dir)
	{
		storageRoot = dir;
	}
	
	/**
	 * Sets the control root dir.
	 * @param dir The control root dir.
	 */
	public void setControlRoot( File dir)
	{
		controlRoot = dir;
	}
	
	/**
	 * Sets the symlink root dir.
	 * @param dir The symlink root dir.
	 */
	@ExcludeObfuscate
	public void setSymlinkRoot( File dir)
	{
		symlinkRoot = dir;
	}
	
	/**
	 * Sets the status root dir.
	 * @param dir The status root dir.
	 */
	@ExcludeObfuscate
	public void setStatusRoot( File dir)
	{
		statusRoot = dir;
	}
	
	/**
	 * Sets the library root dir.
	 * @param dir The library root dir.
	 */
	@ExcludeObfuscate
	public void setLibraryRoot( File dir)
	{
		libraryRoot = dir;
	}
	
	@ExcludeObfuscate
	public void init() throws InitException
	{
		// Replaces any storage and control roots given through the setters. The symlink, status
		// and library roots come only from the setters and must be set before init().
		storageRoot = new File( hostDirectoryConfig.getStorageRoot());
		controlRoot = new File( hostDirectoryConfig.getControlRoot());

		// storage root, control root and symlink root should be readable & writable
		// library dir should be readable

		try
		{
			// Checks run in the order storage, control, library, symlink, and the first failure
			// stops init() with its own message code. The library root alone is checked with
			// false, matching the read-only note above.
			FileOperations.dirPermissionCheck( storageRoot, true );
		}
		catch( FileException e )
		{
			throw new InitException( new ELMessage( e.getMsg(), "NODEMANAGER02008" ));
		}
		
		try
		{
			FileOperations.dirPermissionCheck( controlRoot, true );
		}
		catch( FileException e )
		{
			throw new InitException( new ELMessage( e.getMsg(), "NODEMANAGER02009" ));
		}

		try
		{
			FileOperations.dirPermissionCheck( libraryRoot, false );
		}
		catch( FileException e )
		{
			throw new InitException( new ELMessage( e.getMsg(), "NODEMANAGER02010" ));
		}
		
		try
		{
			FileOperations.dirPermissionCheck( symlinkRoot, true );
		}
		catch( FileException e )
		{
			throw new InitException( new ELMessage( e.getMsg(), "NODEMANAGER02011" ));
		}
		// does the external nodes exists?
		File rootFile = libraryRoot;
		// Each external node must exist under the library root. All four share one message code
		// and are told apart by the name argument.
		File appSenderFile = new File( rootFile, "app_sender" );
		if ( ! appSenderFile.exists() )
		{
			throw new InitException( new ELMessage( "NODEMANAGER02019", "app_sender" ));
		}
		
		File appReceiverFile = new File( rootFile, "app_receiver" );
		if ( ! appReceiverFile.exists() )
		{
			throw new InitException( new ELMessage( "NODEMANAGER02019", "app_receiver" ));
		}
		
		File cnodeFile = new File( rootFile, "c_node" );
		if ( ! cnodeFile.exists() )
		{
			throw new InitException( new ELMessage( "NODEMANAGER02019", "c_node" ));
		}
		
		File perlnodeFile = new File( rootFile, "perl_node" );
		if ( ! perlnodeFile.exists() )
		{
			throw new InitException( new ELMessage( "NODEMANAGER02019", "perl_node" ));
		}
	}

	/**
	 *	Returns the storage root dir.
	 *	@return	The storage root
	 */
	public File getStorageRoot()
	{
		return storageRoot;
	}

	/**
	 *	Returns the control root.
	 *	@return The control root
	 */
	public File getControlRoot()
	{
		return controlRoot;
	}

	/**
	 *	Returns the status root.
	 *	@return The status root
	 */
	public File getStatusRoot()
	{
		return statusRoot;
	}

	/**
	 *	Returns the library root.
	 *	@return The library root
	 */
	public File getLibraryDir()
	{
		return libraryRoot;
	}

	/**
	 *	Returns the symlinks directory for the stream.
	 *	@param name The stream's name.
	 *	@return The symlinkroot dir.
	 */
	public File getStreamPath(String name)
	{
		File path;
		path = new File(symlinkRoot, name);
		// mkdir() creates only the last level, so symlinkRoot must already exist; an existing
		// directory is left as it is.
		path.mkdir();
		return path;
	}

	/**
	 *	Returns the symlinks directory for the nodes of the stream.
	 *	@param name The stream's name.
	 *	@return The symlink dir.
	 */
	public File getSymlinkPath(String name)
	{
		File path;
		
		path = new File(new File(symlinkRoot, name), "nodes");
		
		// mkdirs() also creates the stream directory, unlike getStreamPath().
		path.mkdirs();
		
		return path;
	}

	/**
	 *	Renames the symlink dir of the stream.
	 *	@param oldName The old name of the stream.
	 *	@param newName The new name of the stream.
	 */
	public void changeStreamPath(String oldName, String newName)
	{
		File oldPath, newPath;

		oldPath = new File(symlinkRoot, oldName);
		newPath = new File(symlinkRoot, newName);

		// Only the symlink directory is renamed. The storage, control and status directories are
		// keyed by stream ID, so a name change does not affect them.
		oldPath.renameTo(newPath);		
	}
	
	/**
	 * Removes the stream's storage, control, status and symlink directories.
	 */
	public void deleteStreamDirs(long streamID, String streamName)
	{
		File streamPath1;
		File streamPath2;
		File streamPath3;
		File streamPath4;
		
		// Storage, control and status directories are named by the numeric stream ID, the symlink
		// directory by the stream name.
		streamPath1 = new File( storageRoot, streamID +"" );
		streamPath2 = new File( controlRoot, streamID +"" );
		streamPath3 = new File( statusRoot, streamID +"" );
		streamPath4 = new File( symlinkRoot, streamName );
		
		FileOperations.rmDir( streamPath1 );
		FileOperations.rmDir( streamPath2 );
		FileOperations.rmDir( streamPath3 );
		FileOperations.rmDir( streamPath4 );
	}

	/**
	 * Delete the node log files selected by the given age limit.
	 * @param olderThan The age limit handed to the log file filter.
	 */
	public void deleteNodeLogs( long olderThan )
	{
		File[] streamList;
		File[] nodeList;
		
		int i;
		int j;
		
		// get stream dir content, which are the para streams
		File storageRootDir = getStorageRoot();
		// Expected layout: storageRoot/<stream>/<node>/log/<instance>/<log files>.
		streamList = storageRootDir.listFiles();
		// A null listing means storageRoot is not a readable directory; nothing is deleted.
		if (streamList == null)
		{
			logger.warning("Could not get stream listing from: " + storageRootDir.getAbsolutePath());
			return;
		}

		// get node dir content, which are the para nodes
		for ( i = 0; i < streamList.length ; i++ )
		{
			// Entries whose names start with a dot are skipped.
			if ( streamList[i].getName().startsWith( "." ))
			{
				// this is not a proper para stream dir, skip
				continue;
			}

			nodeList = streamList[i].listFiles();

			if ( nodeList == null )
			{
				logger.warning("Could not get node listing from: " + streamList[i].getAbsolutePath() );
				// Entries that are not listable directories, such as plain files, are skipped with
				// a warning.
				continue;
			}

			for ( j = 0; j < nodeList.length; j++ )
			{
			    deleteLogFiles(nodeList[j], olderThan);
			}
		}
	}
	
	
	/**
	 * Deletes the node log files accepted by the log file filter.
	 * @param nodeDir root of node log.
	 * @param olderThan the age limit handed to the log file filter.
	 */
	private void deleteLogFiles(File nodeDir, long olderThan) 
	{
	    File[] instanceList = null;
        File[] logFileList;

		// DeleteLogFileFilter decides, from the given age limit, which files go; this method only
		// walks the instance directories.
		FileFilter logFileFilter = new DeleteLogFileFilter( olderThan );

        instanceList = new File(nodeDir, "log").listFiles();
        // A node without a log directory yields null and is skipped.
        if (instanceList != null)
        {
            for (int k = 0; k < instanceList.length; k++ )
            {
                // Non-directory entries under log yield null and are skipped.
                logFileList = instanceList[k].listFiles(logFileFilter);
                if (logFileList != null)
                {
                    for (int l = 0; l < logFileList.length; l++ )
                    {
                        logFileList[l].delete();
                    }
                }
            }
        }
	}
}
