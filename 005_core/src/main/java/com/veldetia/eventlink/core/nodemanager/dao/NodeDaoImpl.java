/*
 * Implements node data access as thin wrappers over AbstractDao: primary-key loads for reads, save
 * for new rows, and update for changes. Reads that miss return null, except getNodeLog, which
 * throws DaoException.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeExecutionVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

@ExcludeObfuscate
public class NodeDaoImpl extends AbstractDao implements NodeDao {

	@Override
	public NodeVO getNode(long nodeVersionID) throws DaoException {
		// The node version id is the primary key, and the result is null when load finds no node.
		Object obj = super.load(NodeVO.class, nodeVersionID);
		return obj == null ? null : (NodeVO)obj;
	}

	@Override
	public void createNodeExecution(NodeExecutionVO nodeExecution) throws DaoException {
		super.save(nodeExecution);
	}

	@Override
	public void createNodeLog(NodeLogVO nodeLog) throws DaoException {
		super.save(nodeLog);
	}

	@Override
	public ExecNodeVO getExecNode(long streamVersionID, String host, long nodeVersionID) throws DaoException {
		// Builds the composite id from stream version, host and node version; all three must match
		// for a hit.
		ExecNodeId xnId = new ExecNodeId();
		xnId.setStreamVersionId(streamVersionID);
		xnId.setHost(host);
		xnId.setNodeVersionId(nodeVersionID);
		Object obj = super.load(ExecNodeVO.class, xnId);
		return obj == null ? null : (ExecNodeVO)obj;
	}

	@Override
	public NodeExecutionVO getNodeExecution(long executionID) throws DaoException {
		Object obj = super.load(NodeExecutionVO.class, executionID);
		return obj == null ? null : (NodeExecutionVO)obj;
	}

	@Override
	public NodeLogVO getNodeLog(long nodeID) throws DaoException {
		
		NodeLogVO nl = new NodeLogVO();
		nl.setNodeId(nodeID);
		
		// The node id is the log's primary key. A missing log throws DaoException naming the id
		// rather than returning null, so a log must exist for that node before it is read.
		Object obj = super.load(NodeLogVO.class, nodeID);
		if (obj == null) {
			throw new DaoException(new ELMessage("Node log entry not found with nodeID: " + nodeID));
		} else {
			return (NodeLogVO)obj;
		}
	}

	@Override
	public void updateExecNode(ExecNodeVO execNode) throws DaoException {
		super.update(execNode);
	}

	@Override
	public void updateNodeExecution(NodeExecutionVO nodeExecution) throws DaoException {
		super.update(nodeExecution);
	}

	@Override
	public void updateNodeLog(NodeLogVO nodeLog) throws DaoException {
		super.update(nodeLog);
	}

}
