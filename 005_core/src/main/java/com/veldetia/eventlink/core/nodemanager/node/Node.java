package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeType;

import java.util.List;

/**
 * This interface defines the operations of a working node.
 * It is implemented by concrete classes, that represent concrete
 * nodes of different types.
 * 
 * <p>The Node holds static information, (id, name, type), and 
 * dynamic information like its state, connections, etc.
 */

public interface Node
{
	/**
	 * Change levels as plain int codes; code comparing against them relies on these exact values.
	 */
	public static final int CHANGED_NONE      	= 0;
	public static final int CHANGED_HARD      	= 1;
	public static final int CHANGED_SOFT      	= 2;

	/**
	 * Stop codes are not in the declaration order of StopMethod (ABORT, END, FLUSH give ordinals
	 * 0, 1, 2 but codes 15, 2, 1), so never derive one from the other by ordinal.
	 */
	public static final int STOP_ABORT          = 15;
	public static final int STOP_END            = 2;
	public static final int STOP_FLUSH          = 1;

	/**
	 * The values 1 and 2 also occur among the STOP_* and CHANGED_* codes, so only the constant
	 * group, not the number, tells a start code apart.
	 */
	public static final int START_NORMAL        = 1;
	/** The next file discarded */
	public static final int START_DISCARD       = 2;

	/**
	 * These states define the current state of a Node
	 */
	@ExcludeObfuscate
	public enum State { RUNNING, STOPPED, FAILED, WAITING};
	
	/**
	 * SHUTDOWN and SHUTDOWN_FLUSH have no counterpart among the STOP_* int codes.
	 */
	@ExcludeObfuscate
	public enum StopMethod { ABORT, END, FLUSH, SHUTDOWN, SHUTDOWN_FLUSH };
	
	@ExcludeObfuscate
	public enum StartMethod { NORMAL, DISCARD_NEXT };
	/**
	 * Starts the Node with the desired method.
	 */
	public void start(StartMethod method) throws NodeException;
	
	/**
	 * Stops the Node with the desired method. 
	 */
	public void stop(StopMethod method) throws NodeException;

	/**
	 * Copies a lot of information from an other node, if this node has the same name.
	 */
	public void replicate( Node source );
	
	/**
	 * @return Returns the id of the Node.
	 */
	public String getID();
	
	/**
	 * @return Returns the id of the Node.
	 */
	public String getID2();
	
	/**
	 * @return Returns the type of the Node.
	 */
	public NodeType getType();
	/**
	 * @return Returns the name of the host where the node runs
	 */
	public String getHost();
	/**
	 * @return Returns the name of the Node.
	 */
	public String getName();
	
	/**
	 * @return Returns the state of the Node.
	 */
	public State getState();
	
	/** Adds the out node to the nodes list.
	 * @param node the out node */
	public void addOutNode(Node node);
	
	/** Adds the in node to the nodes list.
	 * @param node the in node */
	public void addNormalInNode(Node node);
	
	/** Adds the in node to the nodes list.
	 * @param node the in node */
	public void addLoopingInNode(Node node);
	
	/** Gets the linked normal in nodes.
	 * @return the normal in nodes */
	public List<Node> getNormalInNodes();
	
	/** Gets the linked looping in nodes.
	 * @return the looping in nodes */
	public List<Node> getLoopingInNodes();
	
	/** Gets the list which contains both normal and loopback in nodes.
	 * @return the normal and loopback in nodes */
	public List<Node> getAllInNodes();
	
	/** Gets the list of output nodes
	 * @return the list of output nodes */
	public List<Node> getOutNodes();	
	
	/** Sets if the node can start the sequence (i.e. start with basic files).
	 * @param start true, if starting node, else false */
	public void setStart(boolean start);
	
	/** Checks if the node is a starting node.
	 * @return true, if the node is a starting node */
	public boolean isStart();
	
	/** Checks if it is an end node, which cannot have output nodes.
	 * @return true, if it is an end node */
	public boolean isEnd();
	
	/** Visits the node.
	 * After a visit the node will be 'grey'. */
	public void visit();
	
	/** Cleans the visited flag. */
	public void reset();
	
	/** Checks if the node was visited.
	 * @return true, if the node was visited already */
	public boolean isVisited();
	
    /**
	 * Returns the list of links that input back to the current node.
	 * This method is only usable if {@link #isPingReturnDistanceDefined()}
	 * returns true.
	 * @see  #isPingReturnDistanceDefined()
	 */
	public List <String> getPingOutputLinkList();
	
	/**
	 * <p>Returns whether the ping return distance is being defined for this node.
	 * 
	 * <p>If this method returns true, then it is safe to use {@link #getPingReturnDistance()}
	 * method to fetch the given node's distance position value.
	 * @return true if the calculation for the distance position has already been done for
	 * this object.
	 */
	public boolean isPingReturnDistanceDefined();
	
	/**
	 * <p>Clears the ping return distance information from the Node. After this operation,
	 * the <code>isPingReturnDistanceDefined</code> will report false as well.
	 */
	public void clearPingReturnDistance();
	
	/**
	 * <p>Fetches the ping return distance information of this Node.
	 * <strong>Do not use this method unless the {@link #isPingReturnDistanceDefined()}
	 * returns true.</strong>
	 * 
	 * @see #isPingReturnDistanceDefined()
	 */
	public int getPingReturnDistance();
	
	/**
	 * <p>Sets the ping return distance information for this node, and marks it as
	 * defined, so <tt>isPingReturnDistanceDefined</tt> will report true onwards
	 * 
	 * @param returnDistance the return distance to be set.
	 */
	public void setPingReturnDistance (int returnDistance);
	
	/**
	 * Set if the node is reading in hybrid mode.
	 */
	public void setHybridReading( boolean flag );
	
	/**
	 * Set if the node is writing in hybrid mode.
	 */
	public void setHybridWriting( boolean flag );
}
