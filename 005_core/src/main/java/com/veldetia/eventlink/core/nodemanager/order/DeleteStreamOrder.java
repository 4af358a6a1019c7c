/*
 * Deletes a stream's node directories and data directory, refusing while the stream manager still
 * holds a controller for it. All work happens in execute inside one transaction: the stream record
 * is read for its name, the controller is checked, and both directory deletions run before the
 * commit.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.node.DataDirectoryFactory;
import com.veldetia.eventlink.core.nodemanager.node.NodeDirectoryFactory;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVO;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class DeleteStreamOrder extends StreamOrder {
	private NodeDirectoryFactory nodeDirectoryFactory;
	private DataDirectoryFactory dataDirectoryFactory;

	@ExcludeObfuscate
	public void setNodeDirectoryFactory(NodeDirectoryFactory nodeDirectoryFactory) {
		this.nodeDirectoryFactory = nodeDirectoryFactory;
	}

	@ExcludeObfuscate
	public void setDataDirectoryFactory(DataDirectoryFactory dataDirectoryFactory) {
		this.dataDirectoryFactory = dataDirectoryFactory;
	}

	@Override
	public void init() throws OrderInitException {
	}

	@Override
	public void analyse() throws OrderException {
	}

	@Override
	public void execute() throws OrderException {
        start();
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
        	StreamVO streamVO = streamDao.getStream(streamID);
            StreamController streamController = streamManager.getStream(streamID);
            // A live controller means the stream is still loaded; the transaction is rolled back
            // and the order marked failed before NODEMANAGER00040 is thrown with the stream name,
            // and since that is not a DaoException the catch below does not roll back a second
            // time.
            if (streamController != null) {
            	transactionManager.rollback(transaction);
            	finishFailed();
				throw new OrderException(new ELMessage("NODEMANAGER00040", streamVO.getName()));
            }
            nodeDirectoryFactory.deleteStreamDirs(streamID, streamVO.getName());
            dataDirectoryFactory.deleteDir(streamID);
            transactionManager.commit(transaction);
	    } catch(DaoException e) {
        	transactionManager.rollback(transaction);
			throw new OrderException(new ELMessage("NODEMANAGER00044", e.getMsg()));
	    }
		finishSuccess();
	}

}
