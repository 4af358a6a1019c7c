/*
 * Loads a node version's library path lists and its files from the database, and turns data-layer
 * failures into NodeException carrying a message key and the node name. Its collaborators and the
 * operating system string are injected through the setters, which must all be called before either
 * load method. Library paths are read through the DAO inside a transaction opened and ended here.
 * File loading delegates to the file service, which handles its own database access.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.service.NodeFileService;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * Class for loading node files and node libraries from the database.
 */
@ExcludeObfuscate
public class NodeFileLoader
{
	// transaction related classes
	private PlatformTransactionManager transactionManager;
	/**
	 * Passed to the transaction manager as the definition of the transaction opened for library
	 * loading.
	 */
	private TransactionConfig transactionConfig;

	// data loading objects
	private NodeDao nodeDao;
	private NodeFileService nodeFileService;

	// operating system related variables
	private String operatingSystem;

	// logger
	private Logger logger = Logger.getLogger(getClass().getName());


	@ExcludeObfuscate
	public void setTransactionManager(PlatformTransactionManager transactionManager)
	{
		this.transactionManager = transactionManager;
	}


	@ExcludeObfuscate
	public void setTransactionConfig(TransactionConfig transactionConfig)
	{
		this.transactionConfig = transactionConfig;
	}


	@ExcludeObfuscate
	public void setNodeDao(NodeDao nodeDao)
	{
		this.nodeDao = nodeDao;
	}


	@ExcludeObfuscate
	public void setNodeFileService(NodeFileService nodeFileService)
	{
		this.nodeFileService = nodeFileService;
	}


	@ExcludeObfuscate
	public void setOperatingSystem(String operatingSystem)
	{
		this.operatingSystem = operatingSystem;
	}


	/**
	 * Load node libraries from the database into the lib path containers.
	 */
	public void loadNodeLibraries(long nodeVersionID, List<String> libPaths, List<String> perlPaths, String name)			
			throws NodeException
	{
		// The caller's lists are emptied before any database access, so after a failure they are
		// left empty rather than holding stale entries.
		libPaths.clear();
		perlPaths.clear();

		try
		{
			TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
			try
			{
				NodeVO nodeVO = nodeDao.getNode(nodeVersionID);
				// Reassigning the parameter does not change which list the caller holds, so the
				// caller sees entries only through the list objects passed in.
				libPaths = nodeVO.getLibraryPaths(libPaths);
				perlPaths = nodeVO.getPerl5libPaths(perlPaths);
				
				// The commit comes after both path lists have been read, so a DAO failure in
				// either read rolls back the whole read.
				transactionManager.commit(transaction);
			}
			catch (DaoException e)
			{
				// If the rollback itself throws a TransactionException, it escapes this catch and
				// the outer handler reports it instead, without the DAO message.
				transactionManager.rollback(transaction);
				logger.log(Level.WARNING, "Unable to load node libraries from the database.", e);
				throw new NodeException(new ELMessage(e.getMsg(), "NODEMANAGER02029", name));
			}
		}
		catch (TransactionException e)
		{
			// This covers failures from opening, committing or rolling back the transaction, so no
			// DAO detail is available for the message.
			logger.log(Level.WARNING, "Unable to load node libraries from the database.", e);
			throw new NodeException(new ELMessage("NODEMANAGER02029", name));
		}
	}


	/**
	 * Load node files from the database.
	 */
	public List<DBStruct> loadNodeFiles(long nodeVersionID, File targetDir, String name)
			throws NodeException
	{
		try
		{
			// The configured operating system is passed through unchanged; it is null if its
			// setter was never called.
			return nodeFileService.loadNodeFiles(targetDir, operatingSystem, nodeVersionID);
		}
		catch (DBException e)
		{
			// Unlike library loading, this failure is not logged here; only the message text and
			// key NODEMANAGER02003 reach the caller.
			throw new NodeException(new ELMessage(e.getMsg(), "NODEMANAGER02003", name));
		}
	}

}
