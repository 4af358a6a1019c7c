package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.node.Attribute;
import com.veldetia.eventlink.core.nodemanager.node.NodeAttributes;
import com.veldetia.eventlink.core.nodemanager.node.NodeImpl;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.ExecDirNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamVO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/** Loads the state data for a stream.
 * 
 *  */
@ExcludeObfuscate
public class StreamStateLoader {

  /**
   * Loads the stored runtime state of one stream version on one host inside a single transaction.
   * The results are kept in maps that the getters return directly.
   */
  private long streamVersionID;
  private String host;
  private StreamDao streamDao;
  private PlatformTransactionManager transactionManager;
  private TransactionConfig transactionConfig;
  private Map<String, String> rootNames = new HashMap<String, String>();
  private Map<Long, NodeState> nodeStates = new HashMap<Long, NodeState>();
  private Map<Long, NodeAttributes> nodeAttributes = new HashMap<Long, NodeAttributes>();

  /** Sets the host name of this system.
   * 
   * @param host the system host. */
  @ExcludeObfuscate
  public void setHost(String host) {
    this.host = host;
  }

  /** Sets the stream version id.
   * 
   * @param streamVersionID the stream version ID. */
  public void setStreamVersionID(long streamVersionID) {
    this.streamVersionID = streamVersionID;
  }

  /** Sets the stream DAO.
   * 
   * @param streamDao the DAO. */
  @ExcludeObfuscate
  public void setStreamDao(StreamDao streamDao) {
    this.streamDao = streamDao;
  }

  /** Sets the transaction manager.
   * 
   * @param transactionManager the transaction manager. */
  @ExcludeObfuscate
  public void setTransactionManager(PlatformTransactionManager transactionManager) {
    this.transactionManager = transactionManager;
  }

  /** Sets the transaction config.
   * 
   * @param transactionConfig the transaction config. */
  @ExcludeObfuscate
  public void setTransactionConfig(TransactionConfig transactionConfig) {
    this.transactionConfig = transactionConfig;
  }

  /** Initialises this stream build.
   * 
   * @throws ConfigException ConfigException */
  public void init() throws ConfigException {
    try {
      // The whole read shares one transaction, so the states, attributes and root directories come
      // from a consistent view.
      TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
      try {
        ExecStreamVO execStreamVO = streamDao.getExecStream(streamVersionID, host);

        // save node states
        for (ExecNodeVO execNodeVO : execStreamVO.getExecNodes()) {
          // States and attributes are both keyed by node version ID. When an ID repeats, the later
          // record overwrites the earlier one.
          NodeState state = new NodeState(execNodeVO.getNodeExecId(), execNodeVO.getStatus());
          nodeStates.put(execNodeVO.getId().getNodeVersionId(), state);

          // save node attributes
          NodeAttributes attributes = new NodeAttributes();
          for (ExecNodeSettingVO setting : execNodeVO.getExecNodeSettings()) {
            Attribute attribute = new Attribute(setting.getId().getName(), setting.getValue());
            attributes.addAttribute(attribute);
          }
          nodeAttributes.put(execNodeVO.getId().getNodeVersionId(), attributes);
        }

        // save root directories
        for (ExecDirNodeVO execDirNodeVO : execStreamVO.getExecDirNodes()) {
          // The root directory key is built by NodeImpl.getDirID from link name, copy number,
          // writing node and host, so lookups must build the key the same way.
          String id = NodeImpl.getDirID(execDirNodeVO.getId().getLinkName(), execDirNodeVO.getId()
              .getLinkCopyNumber(), execDirNodeVO.getId().getWritingNodeId().longValue(), execDirNodeVO.getId()
              .getHost());
          rootNames.put(id, execDirNodeVO.getDataRoot());
        }

        transactionManager.commit(transaction);
      } catch (DaoException e) {
        // A DAO failure rolls back and reports NODEMANAGER01088. A failure of the transaction
        // manager itself reports NODEMANAGER01089.
        transactionManager.rollback(transaction);
        throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01088"));
      }
    } catch (TransactionException e) {
      // This catch also covers a TransactionException thrown by commit or rollback.
      throw new ConfigException(new ELMessage("NODEMANAGER01089", e.toString()));
    }
  }

  /** Gets the state details of the nodes.
   * 
   * @return the node states by node version ID */
  public Map<Long, NodeState> getNodeStates() {
    // The map filled by init is returned itself, so callers can change it, and it is empty before
    // init.
    return nodeStates;
  }

  /** Gets the list of used root directories.
   * 
   * @return the set of used root directories */
  public Map<String, String> getUsedRootNames() {
    return rootNames;
  }

  /** Gets the map of node attributes.
   * 
   * @return the node attributes */
  public Map<Long, NodeAttributes> getNodeAttributes() {
    return nodeAttributes;
  }

  /** Node state details. */
  public static class NodeState {
    private long nodeExecID;
    private String state;

    /** Creates a NodeState object and fills it with values.
     * 
     * @param nodeExecID the execution ID for this node state
     * @param state the current state of this node */
    public NodeState(long nodeExecID, String state) {
      this.nodeExecID = nodeExecID;
      this.state = state;
    }

    /** Gets the NodeExecID of this NodeState.
     * 
     * @return the nodeExecID */
    public long getNodeExecID() {
      return nodeExecID;
    }

    /** Gets the state of this NodeState.
     * 
     * @return the state */
    public String getState() {
      return state;
    }
  }
}
