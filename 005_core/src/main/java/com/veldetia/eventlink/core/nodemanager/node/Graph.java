/*
 * Holds the nodes of one stream in a map keyed by node ID, plus a separate map of directory nodes
 * keyed by secondary ID, and answers queries by filtering all stored nodes by type, host or flags.
 * traverse orders nodes from the start nodes using each node's visited flag, then clears the flags
 * with reset. compare writes into one Differences object in a fixed order: process nodes, then
 * directory nodes, then transports, with the last two reading needsFlush from it. The static ping
 * section works over the links of a collector node, storing ping return distances on the nodes
 * themselves, and derives hop limits and expected ping response counts from them.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Graph for all nodes of given stream.
 */
public class Graph {
	
	/**
	 * Only stored and returned by its accessors; nothing else in this class reads it.
	 */
	private boolean isOnlineReadingStream; 
	
	/**
	 * Primary store, keyed by node.getID(); every query method iterates its values, and because it
	 * is a HashMap the order of the returned lists is unspecified.
	 */
	private Map<String, Node> allNodes = new HashMap<String, Node>();
	/**
	 * Filled only by setHybridDirNode and independent of allNodes, so a node added here is not
	 * returned by getNode or any list query unless it was also passed to addNode.
	 */
	private Map<String, Node> hybridDirSearchList = new HashMap<String, Node>();
	private Logger logger = Logger.getLogger(this.getClass().getName());


	/**
	 * Assigns the other graph's map reference, so both graphs then share one allNodes map and an
	 * addNode on either is seen by both; the secondary-ID map and the online-reading flag are not
	 * taken over.
	 */
	public void replicate(Graph currentStream) {
		allNodes = currentStream.allNodes;
	}

	public Node getNode(String id) {
		return allNodes.get(id);
	}
	
	// getting directory nodes by their secondary ID
	public Node getHybridDirNode(String id2) {
		return hybridDirSearchList.get(id2);
	}

	public ProcessNode getProcessNode(long nodeID) {
		// NodeImpl.getProcID turns the numeric ID into the string key; the cast fails with
		// ClassCastException if the node under that key is not a ProcessNode, and an absent key
		// returns null.
		return (ProcessNode) allNodes.get(NodeImpl.getProcID(nodeID));
	}

	public void addNode(Node node) {
		// A second node with the same ID replaces the first.
		allNodes.put(node.getID(), node);
	}
	
	public void setHybridDirNode(Node node) {
		// Keyed by getID2, so two directory nodes sharing a secondary ID leave only the later one
		// findable.
		hybridDirSearchList.put(node.getID2(), node);
	}

	public Set<Long> getProcNodeIDs() {
		// A set, so process nodes reporting the same numeric node ID appear once.
		Set<Long> ids = new HashSet<Long>();
		for (Node node : allNodes.values()) {
			if (node.getType().isProcessNode()) {
				ProcessNode procNode = (ProcessNode)node;
				ids.add(procNode.getNodeID());
			}
		}
		return ids;
	}

	public List<Node> getAllNodes() {
		// Returns a fresh list on each call; adding to or removing from it does not change the
		// graph.
		List<Node> nodes = new ArrayList<Node>();
		nodes.addAll(allNodes.values());
		return nodes;
	}
	
	public List<Node> getStartNodes() {
		List<Node> nodes = new ArrayList<Node>();
		for (Node node : allNodes.values()) {
			if (node.isStart()) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	public List<Node> getEndNodes() {
		List<Node> nodes = new ArrayList<Node>();
		for (Node node : allNodes.values()) {
			if (node.isEnd()) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * Get end nodes and sender nodes on a given host
	 * @param hostname
	 * @return List<Node> nodes
	 */
	public List<Node> getHostEnds(String hostname) {
		List<Node> nodes = new ArrayList<Node>();
		for (Node node : allNodes.values()) {
			// A node qualifies if it is an end node or a sender, and in either case only if it is
			// on the given host.
			if (node.isEnd() || node.getType().isSender()) {
				if (node.getHost().equals(hostname)) {
					nodes.add(node);
				}
			}
		}
		return nodes;
	}

	/**
	 * @return list of transport sender nodes
	 */
	public List<TransportNode> getSenderNodes() {
		List<TransportNode> nodes = new ArrayList<TransportNode>();
		for (Node node : allNodes.values()) {
			if (node.getType().isSender()) {
				// The cast assumes every node whose type reports isSender is a TransportNode; any
				// other class throws ClassCastException here.
				nodes.add((TransportNode)node);
			}
		}
		return nodes;
	}

	/**
	 * @return list of transport sender and receiver nodes
	 */
	public List<TransportNode> getTransportNodes() {
		List<TransportNode> nodes = new ArrayList<TransportNode>();
		for (Node node : allNodes.values()) {
			if (node.getType().isTransport()) {
				nodes.add((TransportNode)node);
			}
		}
		return nodes;
	}
	
	/**
	 * @return list of multi NE nodes
	 */
	public List<MultiNENode> getMultiNENodes() {
		List<MultiNENode> nodes = new ArrayList<MultiNENode>();
		for (Node node : allNodes.values()) {
			// Selected by runtime class rather than by the type flags used by the other queries.
			if (node instanceof MultiNENode) {
				nodes.add((MultiNENode)node);
			}
		}
		return nodes;
	}

	public List<ProcessNode> getProcNodes(String hostname) {
		List<ProcessNode> nodes = new ArrayList<ProcessNode>();
		for (Node node : allNodes.values()) {
			if (node.getHost().equals(hostname) && node.getType().isProcessNode()) {
				nodes.add((ProcessNode)node);
			}
		}
		return nodes;
	}
	
	public List<ProcessNode> getCollectorNodes(String hostname) {
		List<ProcessNode> nodes = new ArrayList<ProcessNode>();
		for (Node node : allNodes.values()) {
			// A node must pass all three tests: matching host, process type and collector type.
			if (node.getHost().equals(hostname) && node.getType().isProcessNode() && node.getType().isCollector()) {
				nodes.add((ProcessNode)node);
			}
		}
		return nodes;
	}

	/**
	 * Same filter as the public host variant but across all hosts; compareProcNodes uses it to
	 * list the old graph's process nodes.
	 */
	private List<ProcessNode> getProcNodes() {
		List<ProcessNode> nodes = new ArrayList<ProcessNode>();
		for (Node node : allNodes.values()) {
			if (node.getType().isProcessNode()) {
				nodes.add((ProcessNode)node);
			}
		}
		return nodes;
	}

	public Set<String> getHosts() {
		Set<String> hosts = new HashSet<String>();
		
		for (Node node : allNodes.values()) {
			hosts.add(node.getHost());
		}
		return hosts;
	}
	
	/**
	 * A host is included if any process node on it is offline, so a host with both online and
	 * offline process nodes also shows up in getOnlineHost.
	 */
	public Set<String> getOfflineHosts() {
		Set<String> hosts = new HashSet<String>();
		
		for (Node node : allNodes.values()) {
			if (node.getType().isProcessNode()) {
				ProcessNode pnode = (ProcessNode)node;
				if (!pnode.isOnlineNode()) {
					hosts.add(pnode.getHost());
				}
			}
		}
		return hosts;
	}

	public String getOnlineHost() {
		// Returns the host of the first online process node met in HashMap order, so with several
		// online hosts the one chosen is not defined; returns null when there is none.
		for (Node node : allNodes.values()) {
			if (node.getType().isProcessNode()) {
				ProcessNode pnode = (ProcessNode)node;
				if (pnode.isOnlineNode()) {
					return pnode.getHost();
				}
			}
		}
		return null;
	}
	
	/** Get all directory nodes in stream by host
	 * 
	 * @param host host name, or null for all hosts
	 * @return
	 */
	public List<DirectoryNode> getDirNodes(String host) {
		List<DirectoryNode> nodes = new ArrayList<DirectoryNode>();
		
		for (Node node : allNodes.values()) {
			// Every non-process node is cast to DirectoryNode, so any other non-process class here
			// throws ClassCastException; a null host skips the host test.
			if ((host == null || node.getHost().equals(host)) && !node.getType().isProcessNode()) {
				nodes.add((DirectoryNode)node);
			}
		}
		return nodes;
	}
	
	public List<DirectoryNode> getDirNodes() {
		// Gives the same result as getDirNodes(null).
		List<DirectoryNode> nodes = new ArrayList<DirectoryNode>();
		
		for (Node node : allNodes.values()) {
			if (!node.getType().isProcessNode()) {
				nodes.add((DirectoryNode)node);
			}
		}
		return nodes;
	}
	
	/** Get only collector directories of stream by host
	 * 
	 * @param host host name, or null for all hosts
	 * @return
	 */
	public List<DirectoryNode> getDirCollectorNodes(String host) {
		List<DirectoryNode> nodes = new ArrayList<DirectoryNode>();
		
		for (Node node : allNodes.values()) {
			if ((host == null || node.getHost().equals(host)) && !node.getType().isProcessNode()) {
				// Of the directory nodes passing the host filter, keeps only those whose
				// isLinkedFromCollector is true.
				if (((DirectoryNode)node).isLinkedFromCollector()) {
					nodes.add((DirectoryNode)node);
				}
			}
		}
		return nodes;
	}

	/** Traverse stream by links, starting from the start nodes.
	 * A node is added only when all its in nodes (except looping
	 * in nodes) have been visited already.
	 * 
	 * @param noCollectors if true, traversal starts from the nodes given by
	 * getACStartNodes() instead of the stream start nodes
	 */
	public List<Node> traverse(boolean noCollectors) {
		List<Node> nodes = new ArrayList<Node>();
		
		List<Node> startNodes;
		if (noCollectors) {
			startNodes = getACStartNodes();
		} else {
			startNodes = getStartNodes();
		}
		// Visited flags persist across start nodes, so a node already placed from an earlier start
		// node is skipped when reached again from a later one.
		for (int i = 0; i < startNodes.size(); i++) {
			Node node = startNodes.get(i);
			logger.finest("Starting traverse from node " + node.getName());
			// first is true, so the start node itself is added without checking its in nodes.
			traverseNext(node, nodes, true);
		}
		// Clears the visited flags set during this run; without it, a later traverse would find
		// every non-start node already visited and return almost nothing beyond the start nodes.
		reset();
		return nodes;
	}

	/**
	 * Places a node only once all its non-looping in nodes are visited; otherwise it returns and
	 * the node is placed later, when the last of its in nodes is traversed. Example: with start
	 * nodes A and B both feeding C, traversing from A stops at C because B is unvisited;
	 * traversing from B finds A visited, so the result is A, B, C.
	 */
	private void traverseNext(Node node, List<Node> nodes, boolean first) {
		logger.finest("Traversing node " + node.getName());
		// If node is not start node, check if all inputs of this node have been visited already
		if (!first) {
			// Get in and looping in nodes
			List<Node> innodes = node.getAllInNodes();
			List<Node> loopInNodes = node.getLoopingInNodes();
			
			for (int i = 0; i < innodes.size(); i++) {
				boolean isloop = false;
				Node innode = innodes.get(i);
				logger.finest("Checking in node " + innode.getName());
				for (Node loopnode: loopInNodes) {
					// Compared by identity, so only the same node instance counts as a looping in
					// node.
					if (loopnode == innode) {
						isloop = true;
						logger.finest("This is loop-back-link");
					}
				}
				// If in node has not been visited (and isn't loop-back-link), stop traversing
				if (!innode.isVisited() && !isloop) {
					logger.finest("Node has not been visited, stopping traverse here: " + node.getName());
					return;
				}
			}
		}
		// The node is added and marked visited before its out nodes are followed, so each out
		// node's in-node check sees it as visited.
		nodes.add(node);
		node.visit();
		
		// Traverse all out nodes, ignoring those that have already been visited
		List<Node> outNodes = node.getOutNodes();
		for (Node out: outNodes) {
			if (!out.isVisited()) {
				List<Node> loopOutNodes = out.getLoopingInNodes();
				// The edge is skipped when the out node lists this node among its looping in
				// nodes, which stops the recursion from running around a cycle.
				if (!loopOutNodes.contains(node)) {
					traverseNext(out, nodes, false);
				} else {
					logger.finest("Will not follow looping link from " + node.getName() + " to " + out.getName());
				}
			} else {
				logger.finest("Node has already been visited, skipping traverse: " + node.getName());
			}
		}
	}
	
	/**
	 * Get starting points for process shutdown check: start nodes that have
	 * in-memory out links, and process nodes following the out directories
	 * of the start nodes.
	 * @return List<Node> starting points for start check
	 */
	public List<Node> getACStartNodes() {
		// Casts each out link of every start node to DirectoryNode, so a start node linked
		// directly to a non-directory node throws ClassCastException here.
		List<Node> result = new ArrayList<Node>();

		// Go through all EL stream start nodes (collectors, for example)
		List<Node> collectors = getStartNodes();
		for (Node collector : collectors) {
			// Get all out links of collectors
			for (Node outLink : collector.getOutNodes()) {
				DirectoryNode outNode = (DirectoryNode)outLink;
				
				// If link type is memory, the start node itself is a starting point
				if (outNode.getLinkType() == DirectoryNode.LinkType.MEMORY) {
					logger.fine("Adding stream starting point " + collector.getName() + "" + "to shutdown list because it has inmemory outlinks.");
					if (!result.contains(collector)) {
						result.add(collector);
						// The continue runs only when the start node is newly added; if it is
						// already in the list, the loop falls through and the process nodes after
						// this directory are added as well.
						continue;
					} else {
						logger.finest("Skipping node " + collector.getName() + " it is already on the list.");
					}
				}
				// Get process nodes out links of directory nodes, if any
				for (Node outInner : outNode.getOutNodes()) {
					if (outInner.getType().isProcessNode()) {
						if (!result.contains(outInner)) {
							result.add(outInner);
						} else {
							logger.finest("Skipping node " + outInner.getName() + " it is already on the list.");
						}
					} else {
						String msg = "Directory node " + outNode.getName() + " has directory "
								+ outInner.getName() + " as out link. Configuration might be invalid."
								+ outInner.getName() + "is not added to traverse starting point.";
						logger.fine(msg);
					}
				}
			}
		}
		return result;
	}
	
	
	/** Compare with new Graph
	 * 
	 * @param newSetup
	 * @return
	 */
	public Differences compare(Graph newSetup) {
		// The three steps share one Differences object in this fixed order; the directory and
		// transport steps read needsFlush from it after the earlier steps have recorded their
		// stops.
		Differences htp = new Differences();
		
		compareProcNodes(htp, newSetup);
		compareDirNodes(htp, newSetup);
		compareTransports(htp);
		return htp;
	}

	private void compareProcNodes(Differences htp, Graph newSetup) {
		// Go through all old proc nodes
		List<ProcessNode> oldnodes = getProcNodes();
		for (int i = 0; i < oldnodes.size(); i++) {
			ProcessNode oldnode = oldnodes.get(i);
			// Old and new nodes are matched by ID key; the cast assumes the new node under that ID
			// is also a ProcessNode.
			ProcessNode newnode = (ProcessNode)newSetup.allNodes.get(oldnode.getID());
			// If related new node does not exist, then this is deleted node
			if (newnode == null) {
				logger.finer("Tried to find match for node " + oldnode.getName() + " but none was found.");
				htp.deleted(oldnode);
			} else {
				logger.finer("Comparing nodes " + oldnode.getName() + " and " + newnode.getName());
				// A result of 1 leads to a hard stop or a host change, 2 to a soft stop; any other
				// value records nothing for this node.
				int diffRes = oldnode.compare(newnode);
				if (diffRes == 1) {
					// On the same host, stop immediately
					if (oldnode.getHost().equals(newnode.getHost())) {
						htp.hardStop(oldnode, false);	
					} else {
						// If hosts are different, node must be moved
						htp.hostChanged(oldnode);
					}
					
				} else if (diffRes == 2) {
					htp.softStop(oldnode, false);
				}
			}
		}
	}
	
	private void compareDirNodes(Differences htp, Graph newSetup) {
		// Go through all old directory nodes
		List<DirectoryNode> oldnodes = getDirNodes(null);
		for (int i = 0; i < oldnodes.size(); i++) {
			DirectoryNode oldnode = oldnodes.get(i);
			logger.finer("Calculating comparison for directory node " + oldnode.getName());
			// Check if this directory node exists in new setup
			Node newnode = newSetup.allNodes.get(oldnode.getID());
			if (newnode != null) {
				// Node exists in new setup
				// See if this node needs to be flushed
				boolean flush = false;
				
				// findInNodes steps through transport pairs, so the flush test looks at nodes
				// beyond a receiver rather than at the receiver itself.
				List<Node> innodes = findInNodes(oldnode);
				for (int j = 0; j < innodes.size(); j++) {
					Node innode = innodes.get(j);
					// flush becomes true as soon as one in node needs flushing; with no in nodes
					// it stays false.
					if (htp.needsFlush(innode)) {
						flush = true;
						logger.finer("Directory node " + oldnode.getName() + " has in node that needs flushing: " + innode.getName());
						break;
					}
				}
				
				// Get out dir nodes and check if they need flush
				List<Node> outnodes = findOutNodes(oldnode);
				for (int j = 0; j < outnodes.size(); j++) {
					Node outnode = outnodes.get(j);
					// If out node is not flushed, dont flush this node
					// Flush condition does not propagate further if either
					// - in or
					// - out
					// node has not flush
					if (!htp.needsFlush(outnode)) {
						// Any out node not needing a flush clears the flag, so a directory is
						// flushed only when at least one in node and every out node need flushing;
						// with no out nodes the in-node result alone decides.
						flush = false;
						logger.finer("Directory node " + oldnode.getName() + " has out node that does not need flushing: " + outnode.getName());
						break;
					}
				}

				if (flush) {
					htp.hardStop(oldnode, false);
					// Need also to flush all in nodes (depth one)
					innodes = oldnode.getAllInNodes();
					for (int j = 0; j < innodes.size(); j++) {
						Node innode = innodes.get(j);
						htp.softStop(innode, true);
					}
				}
				
			// Node does not exist in new setup
			} else {
				logger.finer("Directory node " + oldnode.getName() + " is deleted.");
				// A directory missing from the new graph is hard-stopped, whatever its neighbours
				// need.
				htp.hardStop(oldnode, false);
			}
		}
	}
	
	private void compareTransports(Differences htp) {
		for (Node node : allNodes.values()) {
			// If node is sender, then if both in and out need flush, we can
			// stop both immediately
			if (node.getType().isSender()) {
				// Only the first out link and first in link of the sender are used, and get(0)
				// throws IndexOutOfBoundsException if either list is empty; finalout is the node
				// two hops downstream of the sender.
				Node out = node.getOutNodes().get(0);
				Node in = node.getAllInNodes().get(0);
				Node finalout = out.getOutNodes().get(0);
				if (htp.needsFlush(in) && htp.needsFlush(finalout)) {
					// Soft-stops the sender and the node directly after it only when both the node
					// before the sender and the node two hops after it need flushing.
					htp.softStop(node, false);
					htp.softStop(out, false);
				}
			}
		}
	}

	// sender input link may be NE or directory
	private List<Node> findInNodes(Node node) {
		// For a receiver in node, steps two hops upstream along first in links and then collects
		// that node's in nodes recursively, so the node two hops back is itself not in the result.
		// Example: for the chain P to X to S to R to D with R a receiver and P not one,
		// findInNodes(D) returns just P.
		List<Node> result = new ArrayList<Node>();
		List<Node> tmpnodes = node.getAllInNodes();
		for (int j = 0; j < tmpnodes.size(); j++) {
			Node innode = tmpnodes.get(j);
			if (innode.getType().isReceiver()) {
				innode = innode.getAllInNodes().get(0);
				innode = innode.getAllInNodes().get(0);
				result.addAll(findInNodes(innode));
			} else {
				result.add(innode);
			}
		}
		return result;
	}
	
	// receiver output link may be NE or directory
	private List<Node> findOutNodes(Node node) {
		// Mirror of findInNodes for senders: steps two hops downstream along first out links and
		// collects that node's out nodes recursively. Example: for D to S to R to X to Q with S a
		// sender and Q not one, findOutNodes(D) returns just Q.
		List<Node> result = new ArrayList<Node>();
		List<Node> tmpnodes = node.getOutNodes();
		for (int j = 0; j < tmpnodes.size(); j++) {
			Node outnode = tmpnodes.get(j);
			if (outnode.getType().isSender()) {
				outnode = outnode.getOutNodes().get(0);
				outnode = outnode.getOutNodes().get(0);
				result.addAll(findOutNodes(outnode));
			} else {
				result.add(outnode);
			}
		}
		return result;
	}
	
	/** Reset all nodes in graph (visit status)
	 * 
	 */
	public void reset() {
		// Clears the visit status of every stored node; traverse calls this at the end, so a later
		// traversal starts with all nodes unvisited.
		for (Node node: allNodes.values()) {
			node.reset();
		}
	}
	
	/*
	 * Pinging section.
	 */
	
	private static final int HOPLIMIT_MAX = 100000;
	/**
	 * The ping methods are static and have no instance, so they log through this shared named
	 * logger.
	 */
	private static Logger staticLogger = Logger.getLogger("Graph");

	public static int getPingHoplimit(Node collectorNode) {
		staticLogger.config("[ping] Calculating the ping hoplimit...");

		// Each direction recomputes the return distances stored on the nodes, so the backward call
		// overwrites what the forward call left there.
		int hoplimitForward = getPingForwardHoplimit(collectorNode);
		int hoplimitBackward = getPingBackwardHoplimit(collectorNode);
		// The larger of the two limits is used. Example: forward 3 and backward 5 give 5.
		int pingHoplimit = Math.max(hoplimitForward, hoplimitBackward);

		staticLogger.config("[ping] ... The ping hoplimit is calculated: " + pingHoplimit);
		return pingHoplimit;
	}

	public static int getPingForwardHoplimit(Node collectorNode) {
		return getPingHoplimit(collectorNode, false); // forward
	}

	public static int getPingBackwardHoplimit(Node collectorNode) {
		return getPingHoplimit(collectorNode, true); // backward
	}

	public static int getPingHoplimit(Node collectorNode, boolean isBackwardPing) {
		String direction = isBackwardPing ? "backward" : "forward";
		staticLogger.config("[ping] Calculating the " + direction + " ping hoplimit...");

		// Return distances must be stored on the nodes first, because calculatePingHoplimit reads
		// them through getCurrentPingHoplimit.
		calculatePingReturnDistances(collectorNode, isBackwardPing);
		int pingHoplimit = calculatePingHoplimit(collectorNode, isBackwardPing, 0);

		staticLogger.config("[ping] ... The " + direction + " ping hoplimit is calculated: " + pingHoplimit);
		return pingHoplimit;
	}

	public static int getPingResponseCount(Node collectorNode, int pingHoplimit) {
		staticLogger.config("[ping] Calculating the ping response count (hoplimit: " + pingHoplimit + ")...");

		// Clamps oversized limits, so a requested 250000 is simulated as 100000 hops.
		if (pingHoplimit > HOPLIMIT_MAX) {
			staticLogger.config("[ping] ERROR: The hoplimit is too large (" + pingHoplimit + "); hoplimit is set to " + HOPLIMIT_MAX + ".");
			pingHoplimit = HOPLIMIT_MAX;
		}

		// The ping starts with no direction set; pingTravel fixes the direction at the first hop
		// from the kind of link taken.
		boolean isBackwardPing = false;
		boolean isLoopbackPing = false;
		boolean isPingDirectionSet = false;
		int responseCount = calculatePingResponseCount(collectorNode, collectorNode, isBackwardPing, pingHoplimit, isLoopbackPing, isPingDirectionSet);

		staticLogger.config("[ping] ... The ping response count is calculated: " + responseCount);
		return responseCount;
	}

	/**
	 * Returns the largest return-distance-plus-depth value over the source and every downstream
	 * node reached through valid links. Example: the collector with distance 0 at depth 0 gives 0,
	 * a child with distance 2 at depth 1 gives 3, so the result is 3.
	 */
	private static int calculatePingHoplimit(Node sourceNode, boolean isBackwardPing, int upstreamDepth) {

		// Compute the current node hoplimit
		int hoplimit = getCurrentPingHoplimit(sourceNode, upstreamDepth);

		// Compute the child node hoplimits recursively
		List<PingDestination> allDownstreamDestinations = getPingDestinations(sourceNode, false);
		for (PingDestination pingDestination : allDownstreamDestinations) {
			// Downstream, a link is followed only when its loopback flag equals isBackwardPing, so
			// forward runs take non-loopback links and backward runs take loopback links.
			if (isValidPingTraversal(pingDestination, isBackwardPing, false)) {
				Node childNode = pingDestination.node;
				int childHoplimit = calculatePingHoplimit(childNode, isBackwardPing, upstreamDepth + 1);
				staticLogger.config("[ping] The child hoplimit for the node '" + childNode.getName() + "' is calculated: " + childHoplimit);
				if (childHoplimit > hoplimit) {
					staticLogger.config("[ping] The child hoplimit (node '" + childNode.getName() + "') is larger than the current hoplimit (node '" + sourceNode.getName() + "'); hoplimit: " + hoplimit + " -> " + childHoplimit);
					hoplimit = childHoplimit;
				}
			}
		}
		return hoplimit;
	}

	private static int getCurrentPingHoplimit(Node currentNode, int upstreamDepth) {
		// A node with a defined return distance has a path back to the target
		// node: its hoplimit is the return distance plus the depth; otherwise
		// the hoplimit is zero.
		if (currentNode.isPingReturnDistanceDefined()) {
			int returnDistance = currentNode.getPingReturnDistance();
			// Example: a node two hops from the collector on the return path and three levels
			// below it gives 2 + 3 = 5.
			int hoplimit = returnDistance + upstreamDepth;
			staticLogger.config("[ping] The node '" + currentNode.getName() + "' has a path back to the target node; hoplimit: " + returnDistance + " + " + upstreamDepth + " = " + hoplimit);
			return hoplimit;
		}
		staticLogger.config("[ping] The node '" + currentNode.getName() + "' does not have a path back to the target node; hoplimit: 0");
		return 0;
	}

	private static void calculatePingReturnDistances(Node collectorNode, boolean isBackwardPing) {
		// Clears distances over the whole connected component first, so values from an earlier run
		// in the other direction cannot block the new minimum check.
		clearPingReturnDistances(collectorNode);
		calculatePingReturnDistances(collectorNode, isBackwardPing, 0);
	}

	private static void calculatePingReturnDistances(Node currentNode, boolean isBackwardPing, int distance) {
		// A node is updated only when it has no distance yet or a shorter one is found, and only
		// then is the update pushed upstream; this keeps the smallest distance and limits
		// re-visits. Example: a node first reached at 3 and later at 2 becomes 2, and its upstream
		// neighbours are recomputed from 3.
		boolean isPingReturnDistanceToBeAssigned = (!currentNode.isPingReturnDistanceDefined() || (distance < currentNode.getPingReturnDistance()));
		if (isPingReturnDistanceToBeAssigned) {
			currentNode.setPingReturnDistance(distance);
			List<PingDestination> upstreamDestinations = getPingDestinations(currentNode, true);
			for (PingDestination upstreamDestination : upstreamDestinations) {
				// Upstream, a link is followed only when its loopback flag differs from
				// isBackwardPing, the opposite of the downstream rule in calculatePingHoplimit.
				if (isValidPingTraversal(upstreamDestination, isBackwardPing, true)) {
					calculatePingReturnDistances(upstreamDestination.node, isBackwardPing, distance + 1);
				}
			}
		}
	}

	private static int calculatePingResponseCount(Node collectorNode, Node sourceNode, boolean isBackwardPing, int pingHoplimit, boolean isLoopbackPing, boolean isPingDirectionSet) {

		int pingResponseCount = 0;

		// The third argument includes links that lead back to the source node itself, unlike the
		// hop-limit and distance passes.
		List<PingDestination> allDownstreamDestinations = getPingDestinations(sourceNode, false, true);
		for (PingDestination pingDestination : allDownstreamDestinations) {
			int childPingResponseCount = pingTravel(collectorNode, pingDestination.node, isBackwardPing, pingHoplimit, isLoopbackPing, pingDestination.isLoopback, isPingDirectionSet);
			staticLogger.config("[ping] The child response count (node '" + pingDestination.node.getName() + "') is added to the current response count: " + pingResponseCount + " -> " + (pingResponseCount + childPingResponseCount) + " (" + childPingResponseCount + " was added" + ")"); 
			// The count is the sum over all branches, so a collector reached along two separate
			// paths counts as two responses.
			pingResponseCount += childPingResponseCount;
		}
		return pingResponseCount;
	}

	private static int pingTravel(Node collectorNode, Node currentNode, boolean isBackwardPing, int pingHoplimit, boolean isLoopbackPing, boolean isLoopbackLink, boolean isPingDirectionSet) {
		staticLogger.config("[ping] A ping has traveled to the node '" + currentNode.getName() + "'; received from " + (isLoopbackLink ? "a loopback link" : "a non-loopback link") + "; hoplimit: " + pingHoplimit + " -> " + (pingHoplimit - 1));
		// The hop is spent before the target test, so a ping reaching the collector with the limit
		// dropping from 1 to 0 still counts as one response.
		pingHoplimit--;

		if (currentNode == collectorNode) {
			staticLogger.config("[ping] The ping has reached the target node.");
			return 1;
		}

		// At the first hop the direction is fixed by the link taken: a loopback link makes a
		// backward ping already marked as loopbacked, any other link a forward, unmarked ping.
		if (!isPingDirectionSet) {
			isPingDirectionSet = true;
			isBackwardPing = isLoopbackLink;
			isLoopbackPing = isLoopbackLink;
			staticLogger.config("[ping] The ping is initialized to be " + ((isLoopbackLink) ? "a backward ping." : "a forward ping."));
		}

		// The discard test runs before the mark below is updated, so it judges the link against
		// the mark the ping arrived with.
		if (isPingDiscarded(isBackwardPing, pingHoplimit, isLoopbackPing, isLoopbackLink)) {
			return 0;
		}

		if (isBackwardPing) {
			// A backward ping drops its loopback mark after a non-loopback link, and a forward
			// ping gains it after a loopback link; isPingDiscarded then drops a backward, unmarked
			// ping on a loopback link and a forward, marked ping on a non-loopback link.
			if (isLoopbackPing && !isLoopbackLink) {
				staticLogger.config("[ping] A backward ping is received from a non-loopback link: the ping is marked as not loopbacked.");
				isLoopbackPing = false;
			}
		} else {
			if (!isLoopbackPing && isLoopbackLink) {
				staticLogger.config("[ping] A forward ping is received from a loopback link: the ping is marked as loopbacked.");
				isLoopbackPing = true;
			}
		}

		return calculatePingResponseCount(collectorNode, currentNode, isBackwardPing, pingHoplimit, isLoopbackPing, isPingDirectionSet);
	}

	private static boolean isPingDiscarded(boolean isBackwardPing, int pingHoplimit, boolean isLoopbackPing, boolean isLoopbackLink) {
		// Checked after the decrement in pingTravel, so a ping arriving with limit 1 at a node
		// other than the collector is dropped there.
		if (pingHoplimit <= 0) {
			staticLogger.config("[ping] The ping is discarded due to the hoplimit.");
			return true;
		}

		if (isBackwardPing) {
			if (!isLoopbackPing && isLoopbackLink) {
				staticLogger.config("[ping] A backward ping not marked as loopbacked is received from a loopback link: the ping is discarded.");
				return true;
			}
		} else {
			if (isLoopbackPing && !isLoopbackLink) {
				staticLogger.config("[ping] A forward ping marked as loopbacked is received from a non-loopback link: the ping is discarded.");
				return true;
			}
		}

		return false;
	}

	private static List<PingDestination> getPingDestinations(Node sourceNode, boolean isUpstream) {
		return getPingDestinations(sourceNode, isUpstream, false);
	}

	/**
	 * Directory nodes are never returned as destinations; they are passed through, and only
	 * non-directory nodes become destinations.
	 */
	private static List<PingDestination> getPingDestinations(Node sourceNode, boolean isUpstream, boolean isAllLoopbacksToItselfIncluded) {
		List<PingDestination> destinations;
		if (isUpstream) {
			staticLogger.config("[ping] Retrieving ping upstream destinations...");
			destinations = getPingUpstreamDestinations(sourceNode, sourceNode, isAllLoopbacksToItselfIncluded);
		} else {
			staticLogger.config("[ping] Retrieving ping downstream destinations...");
			destinations = getPingDownstreamDestinations(sourceNode, sourceNode, isAllLoopbacksToItselfIncluded);
		}
		staticLogger.config("[ping] ... The ping destinations are retrieved (" + destinations.size() + " found).");
		return destinations;
	}

	private static List<PingDestination> getPingDownstreamDestinations(Node sourceNode, Node currentNode, boolean isAllLoopbacksToItselfIncluded) {
		List<PingDestination> destinations = new ArrayList<PingDestination>();

		staticLogger.config("[ping] Current node: " + currentNode.getName());
		for (Node adjacentNode : getAdjacentNodes(currentNode, false)) {
			staticLogger.config("[ping] Adjacent node: " + adjacentNode.getName());
			// Passes through a directory only if it is a memory link allowed by the source node's
			// PingOutputLinks list, then continues from that directory.
			if (adjacentNode instanceof DirectoryNode) {
				staticLogger.config("[ping] The node '" + adjacentNode.getName() + "' is a directory node.");
				if (isPingDestinationLink((DirectoryNode)adjacentNode, sourceNode.getPingOutputLinkList())) {
					destinations.addAll(getPingDownstreamDestinations(sourceNode, adjacentNode, isAllLoopbacksToItselfIncluded));
				} else {
					logDestinationLinkRejectionReason((DirectoryNode)adjacentNode);
				}
			} else {
				// Excluding loopbacks to itself unless they are included
				if (!isAllLoopbacksToItselfIncluded && (adjacentNode == sourceNode)) {
					continue;
				}
				// The loopback flag is whether the destination lists the node it was reached from,
				// the source or the last directory, among its looping in nodes.
				destinations.add(getPingDestination(adjacentNode, sourceNode, isLoopbackLink(adjacentNode, currentNode)));
			}
		}
		return destinations;
	}

	private static List<PingDestination> getPingUpstreamDestinations(Node sourceNode, Node currentNode, boolean isAllLoopbacksToItselfIncluded) {
		List<PingDestination> destinations = new ArrayList<PingDestination>();

		staticLogger.config("[ping] Current node: " + currentNode.getName());
		for (Node adjacentNode : getAdjacentNodes(currentNode, true)) {
			staticLogger.config("[ping] Adjacent node: " + adjacentNode.getName());
			if (adjacentNode instanceof DirectoryNode) {
				staticLogger.config("[ping] The node '" + adjacentNode.getName() + "' is a directory node.");
				// Upstream, directories are passed through without a link check; the check is
				// applied below, against the upstream producer's own output list.
				destinations.addAll(getPingUpstreamDestinations(sourceNode, adjacentNode, isAllLoopbacksToItselfIncluded));
			} else {
				// Excluding loopbacks to itself unless they are included
				if (!isAllLoopbacksToItselfIncluded && (adjacentNode == sourceNode)) {
					continue;
				}

				if (!(currentNode instanceof DirectoryNode)) {
					// When no directory lies between, the flag is whether the source lists the
					// adjacent node among its looping in nodes.
					destinations.add(getPingDestination(adjacentNode, sourceNode, isLoopbackLink(sourceNode, adjacentNode)));
				} else {
					if (isPingDestinationLink((DirectoryNode)currentNode, adjacentNode.getPingOutputLinkList())) {
						// Across a directory, the flag is whether the source lists that directory
						// among its looping in nodes.
						destinations.add(getPingDestination(adjacentNode, sourceNode, isLoopbackLink(sourceNode, currentNode)));
					} else {
						logDestinationLinkRejectionReason((DirectoryNode)currentNode);
					}
				}
			}
		}
		return destinations;
	}

	private static PingDestination getPingDestination(Node destinationNode, Node sourceNode, boolean isLoopbackLink) {
		staticLogger.config("[ping] The node '" + destinationNode.getName() + "' is added to the ping destinations" + " (link: " + (isLoopbackLink ? "loopback)." : "non-loopback)."));
		return new PingDestination(destinationNode, sourceNode, isLoopbackLink);
	}

	private static List<Node> getAdjacentNodes(Node node, boolean isUpstream) {
		// Upstream uses all in nodes and downstream the out nodes, so both directions share the
		// destination-building code.
		return (isUpstream) ? node.getAllInNodes() : node.getOutNodes();
	}

	private static void logDestinationLinkRejectionReason(DirectoryNode linkNode) {
		// The rejection reason is inferred: a non-memory link fails on its type, so a memory link
		// can only have failed the PingOutputLinks test.
		if (linkNode.getLinkType() != DirectoryNode.LinkType.MEMORY) {
			staticLogger.config("[ping] The link '" + linkNode.getName() + "' is rejected because it's not a shared memory link.");
		} else {
			staticLogger.config("[ping] The link '" + linkNode.getName() + "' is rejected due to the 'PingOutputLinks' node parameter.");
		}
	}

	private static boolean isPingDestinationLink(DirectoryNode linkNode, List<String> pingOutputLinkList) {
		return ((linkNode.getLinkType() == DirectoryNode.LinkType.MEMORY) && isPingOutputLink(pingOutputLinkList, linkNode.getName()));
	}

	private static boolean isPingOutputLink(List<String> pingOutputLinkList, String linkName) {
		// An empty list allows every link. Example: an empty list accepts a link named A, while a
		// list holding only B rejects it.
		return ((pingOutputLinkList.isEmpty()) || (pingOutputLinkList.contains(linkName)));
	}

	private static boolean isLoopbackLink(Node sourceNode, Node destinationNode) {
		return sourceNode.getLoopingInNodes().contains(destinationNode);
	}

	private static boolean isValidPingTraversal(PingDestination pingDestination, boolean isBackwardPing, boolean isUpstream) {
		boolean isValidTraversal;

		if (isUpstream) {
			// Upstream accepts a link when its loopback flag differs from the direction,
			// downstream when it matches. Example: for a forward run, upstream accepts loopback
			// links and downstream accepts non-loopback ones.
			isValidTraversal = (pingDestination.isLoopback != isBackwardPing);
		} else {
			isValidTraversal = (pingDestination.isLoopback == isBackwardPing);
		}

		staticLogger.config("[ping] Ping traversal from the node '" + pingDestination.sourceNode.getName() + "' to the node '" + pingDestination.node.getName() + ((isValidTraversal) ? "' is valid." : "' is not valid (the path is not taken)."));
		return isValidTraversal;
	}

	private static void clearPingReturnDistances(Node collectorNode) {
		List<Node> alreadyUsedNodeList = new ArrayList<Node>();
		clearPingReturnDistances(collectorNode, alreadyUsedNodeList);
	}

	/**
	 * Walks both in and out links, so every node connected to the collector in either direction is
	 * cleared, not only those on ping paths.
	 */
	private static void clearPingReturnDistances(Node currentNode, List<Node> alreadyUsedNodeList) {
		// Depth-first search over all connected nodes clearing
		// the ping return distances.

		// Skip nodes that have already been handled.
		if (isContained(currentNode, alreadyUsedNodeList)) {
			// The used-node list stops the walk from looping forever on cycles in the link
			// structure.
			return;
		}

		// Clear the ping return distances.
		currentNode.clearPingReturnDistance();

		alreadyUsedNodeList.add(currentNode);

		// Recursive calls for the upstream nodes.
		for (Node upstreamNode : currentNode.getAllInNodes()) {
			clearPingReturnDistances(upstreamNode, alreadyUsedNodeList);
		}

		// Recursive calls for the downstream nodes.
		for (Node downstreamNode : currentNode.getOutNodes()) {
			clearPingReturnDistances(downstreamNode, alreadyUsedNodeList);
		}
	}

	/**
	 * Uses identity rather than equals, matching the identity checks elsewhere in the ping code.
	 */
	private static boolean isContained(Node currentNode, List<Node> alreadyUsedNodeList) {
		for (Node alreadyUsedNode : alreadyUsedNodeList) {
			if (alreadyUsedNode == currentNode) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnlineReadingStream() {
		return isOnlineReadingStream;
	}

	public void setOnlineReadingStream(boolean isOnlineReadingStream) {
		this.isOnlineReadingStream = isOnlineReadingStream;
	}
}
