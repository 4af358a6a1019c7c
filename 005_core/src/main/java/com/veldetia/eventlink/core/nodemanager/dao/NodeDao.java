/*
 * Declares access to node definitions, per-node log entries, execution node records and node
 * execution records. An execution node record is identified by stream version, host and node
 * version. Get, create and update operations are provided.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeExecutionVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

public interface NodeDao {

	public NodeVO getNode(long nodeVersionID) throws DaoException;
	public NodeLogVO getNodeLog(long nodeID) throws DaoException;
	public void updateNodeLog(NodeLogVO nodeLog) throws DaoException;
	public void createNodeLog(NodeLogVO nodeLog) throws DaoException;
	/**
	 * The three arguments together form the execution node's composite id.
	 */
	public ExecNodeVO getExecNode(long streamVersionID, String host, long nodeVersionID) throws DaoException;
	public void updateExecNode(ExecNodeVO execNode) throws DaoException;
	public NodeExecutionVO getNodeExecution(long executionID) throws DaoException;
	public void createNodeExecution(NodeExecutionVO nodeExecution) throws DaoException;
	public void updateNodeExecution(NodeExecutionVO nodeExecution) throws DaoException;

}
