package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.node.NodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Base implementation of Node interface.
 */
public abstract class NodeImpl implements Node
{
	/**
	 * The lists hold the links of the stream graph; looping in-nodes are kept apart so that walks
	 * along normal links do not cycle.
	 */
	protected List<Node> normalInNodes = new ArrayList<Node>(); // normal link (nondelayed, not looping)

	protected List<Node> loopingInNodes = new ArrayList<Node>(); // links backwards
	protected List<Node> outNodes = new ArrayList<Node>();
	private boolean visited;
	/**
	 * Every node starts as a start node until setStart(false) marks it as having a predecessor.
	 */
	private boolean isStart = true; // true if the node is start node

	protected String id;
	protected String id2;
	protected String name;
	protected String host;
	protected NodeType type;
	protected Node.State state;
	
	protected List<String> pingOutputLinkList = new ArrayList<String>(); // output links used for pinging
	/**
	 * Any negative value counts as undefined; see isPingReturnDistanceDefined.
	 */
	private int pingReturnDistance = -1; // ping return distance, -1 = not defined

	
	/* Logger */
	private Logger logger = Logger.getLogger(getClass().getName());


	public NodeImpl()
	{
		super();
	}


	/**
	 * Copies only the state; the links, ID and ping data are kept.
	 */
	public void replicate(Node node)
	{
		this.state = node.getState();
	}


	public String getID()
	{
		return id;
	}


	public String getID2()
	{
		return id2;
	}


	public NodeType getType()
	{
		return type;
	}


	public String getHost()
	{
		return host;
	}


	public String getName()
	{
		return name;
	}


	public State getState()
	{
		return state;
	}


	public void addOutNode(Node node)
	{
		outNodes.add(node);
	}


	public void addNormalInNode(Node node)
	{
		normalInNodes.add(node);
	}


	public List<Node> getNormalInNodes()
	{
		return normalInNodes;
	}


	/**
	 * Returns a new list, with normal links first and looping links after; changing it does not
	 * change the node.
	 */
	public List<Node> getAllInNodes()
	{
		ArrayList<Node> all = new ArrayList<Node>();
		all.addAll(normalInNodes);
		all.addAll(loopingInNodes);
		return all;
	}


	public void addLoopingInNode(Node node)
	{
		loopingInNodes.add(node);
	}


	public List<Node> getLoopingInNodes()
	{
		return loopingInNodes;
	}


	public List<Node> getOutNodes()
	{
		return outNodes;
	}


	public void setStart(boolean isFirstNode)
	{
		this.isStart = isFirstNode;
	}


	public boolean isStart()
	{
		return isStart;
	}


	public boolean isEnd()
	{
		// A node with no outgoing links is an end node, whatever its in-links are.
		return outNodes.isEmpty();
	}


	public void visit()
	{
		visited = true;
	}


	public void reset()
	{
		visited = false;
	}


	public boolean isVisited()
	{
		return visited;
	}


	/**
	 * Returns 0 if the links match and 1 on any difference; there is never a negative result, so
	 * this is an equality test, not an ordering.
	 */
	protected int compareLinks(Node node)
	{
		// Size checks come first, so the lookups below only need to show that each of this node's
		// links has a match by ID.
		if (loopingInNodes.size() != node.getLoopingInNodes().size())
		{
			logger.finest("LoopingInNodes sizes are different");
			return 1;
		}

		if (normalInNodes.size() != node.getNormalInNodes().size())
		{
			logger.finest("NormalInNodes sizes are different");
			return 1;
		}

		if (outNodes.size() != node.getOutNodes().size())
		{
			logger.finest("OutNode sizes are different");
			return 1;
		}

		// compare the NormalInNodes
		for (int i = 0; i < normalInNodes.size(); i++)
		{
			Node inNode1 = normalInNodes.get(i);

			boolean found = false;
			for (int j = 0; j < node.getNormalInNodes().size(); j++)
			{
				Node inNode2 = node.getNormalInNodes().get(j);
				// IDs carry a type prefix (NODE_ or DIR_), so an equal ID also means both nodes
				// are of the same kind and the cast below holds.
				if (inNode1.getID().equals(inNode2.getID()))
				{
					// normalInNodes var contains DirectoryNodes and ProcessNodes, no need to compare if
					// they are both the same type. This was checked during the ID comparison
					if (inNode1 instanceof DirectoryNode)
					{
						// assume both are Directory nodes, and compare the linktypes
						DirectoryNode dirNode1 = (DirectoryNode)inNode1;
						DirectoryNode dirNode2 = (DirectoryNode)inNode2;
						if (!dirNode1.getLinkType().equals(dirNode2.getLinkType()))
						{
							logger.finest("NormalInNode linktypes are not equal: "+dirNode1.getLinkType()+" - "+dirNode2.getLinkType());
							return 1;
						}
					}
					
					found = true;
				}
			}

			if (!found)
			{
				logger.finest("Matching InNode links not found");
				return 1;
			}
		}

		// compare the LoopingInNodes
		for (int i = 0; i < loopingInNodes.size(); i++)
		{
			Node inNode1 = loopingInNodes.get(i);

			boolean found = false;
			for (int j = 0; j < node.getLoopingInNodes().size(); j++)
			{
				Node inNode2 = node.getLoopingInNodes().get(j);
				if (inNode1.getID().equals(inNode2.getID()))
				{
					// loopingInNodes var contains DirectoryNodes and ProcessNodes, no need to compare if
					// they are both the same type. This was checked during the ID comparison
					if (inNode1 instanceof DirectoryNode)
					{
						// assume both are Directory nodes, and compare the linktypes
						DirectoryNode dirNode1 = (DirectoryNode)inNode1;
						DirectoryNode dirNode2 = (DirectoryNode)inNode2;
						if (!dirNode1.getLinkType().equals(dirNode2.getLinkType()))
						{
							logger.finest("LoopingInNode linktypes are not equal: "+dirNode1.getLinkType()+" - "+dirNode2.getLinkType());
							return 1;
						}
					}
					found = true;
				}
			}

			if (!found)
			{
				logger.finest("Matching LoopingInNode links not found");
				return 1;
			}
		}

		// compare the OutNodes
		logger.finest("Outnodes: "+outNodes);
		for (int i = 0; i < outNodes.size(); i++)
		{
			Node outNode1 = outNodes.get(i);
			boolean found = false;
			
			for (int j = 0; j < node.getOutNodes().size(); j++)
			{
				Node outNode2 = node.getOutNodes().get(j);
				logger.finest("Outnode 1 id : "+outNode1.getID()+ " Outnode 2 id : " + outNode2.getID());
				
				if (outNode1.getID().equals(outNode2.getID()))
				{
					// outNodes var contains DirectoryNodes and ProcessNodes, no need to compare if
					// they are both the same type. This was checked during the ID comparison
					if (outNode1 instanceof DirectoryNode)
					{
						// assume both are Directory nodes, and compare the linktypes
						DirectoryNode dirNode1 = (DirectoryNode)outNode1;
						DirectoryNode dirNode2 = (DirectoryNode)outNode2;
												
						if (!dirNode1.getLinkType().equals(dirNode2.getLinkType()))
						{
							logger.finest("OutNode linktypes are not equal: "+dirNode1.getLinkType()+" - "+dirNode2.getLinkType());
							return 1;
						}
					}
					
					found = true;
				}
			}
			
			if (!found)
			{
				logger.finest("Matching OutNode links not found");
				return 1;
			}
		}

		return 0;
	}


	/**
	 * Returns the ID for a process node
	 */
	public static String getProcID(long nodeID)
	{
		// Example: node 42 gives "NODE_42".
		return "NODE_" + nodeID;
	}


	/**
	 * Returns the ID for a directory node
	 */
	public static String getDirID(String linkName, int linkCopyNumber, long writingNodeID, String host)
	{
		// Example: ("out", 1, 42, "h") gives "DIR_out|1|42|h"; all four parts must match for two
		// directory nodes to be the same.
		return "DIR_" + linkName + "|" + linkCopyNumber + "|" + writingNodeID + "|" + host;
	}


	/**
	 * Returns the ID for a directory node with an empty host
	 */
	public static String getDirID(String linkName, int linkCopyNumber, long writingNodeID)
	{
		// Here the host is empty, so the ID ends with a trailing '|'.
		return getDirID(linkName, linkCopyNumber, writingNodeID, "");
	}


	/**
	 * Returns the string representation for this node.
	 */
	public void toString(boolean all, StringBuffer buffer, String ind)
	{
		Node inNode;
		Node outNode;

		// Appends to the given buffer; ind is put before every line so that nested output can be
		// indented.
		buffer.append(ind).append("Node name: ").append(name).append("\n");
		
		// Normal input nodes
		buffer.append(ind).append("All input nodes:" + "\n");
		for (int i = 0; i < normalInNodes.size(); i++)
		{
			inNode = normalInNodes.get(i);
			buffer.append(ind).append("  ").append(inNode.getName()).append("\n");
		}
		
		// Looping input nodes
		buffer.append(ind).append("All looping input nodes:" + "\n");
		for (int i = 0; i < loopingInNodes.size(); i++)
		{
			inNode = loopingInNodes.get(i);
			buffer.append(ind).append("  ").append(inNode.getName()).append("\n");
		}
		
		// Output nodes
		buffer.append(ind).append("All output nodes:" + "\n");
		for (int i = 0; i < outNodes.size(); i++)
		{
			outNode = outNodes.get(i);
			buffer.append(ind).append("  ").append(outNode.getName()).append("\n");
		}

		buffer.append(ind).append("Host: ").append(host).append("\n");

		// Internal fields are shown only when all is true.
		if (all)
		{
			buffer.append(ind).append("Visited: ").append(visited).append("\n");
			buffer.append(ind).append("Internal id: ").append(id).append("\n");
			buffer.append(ind).append("Type: ").append(type).append("\n");
			buffer.append(ind).append("State: ").append(state).append("\n");
		}
		
		
	}
	
	
	
	public List<String> getPingOutputLinkList()
	{
		return pingOutputLinkList;
	}


	public boolean isPingReturnDistanceDefined()
	{
		return (pingReturnDistance >= 0);
	}


	public void clearPingReturnDistance()
	{
		pingReturnDistance = -1;
	}
	
	
	public int getPingReturnDistance()
	{
		return pingReturnDistance;
	}


	public void setPingReturnDistance(int distance)
	{
		this.pingReturnDistance = distance;
	}


}
