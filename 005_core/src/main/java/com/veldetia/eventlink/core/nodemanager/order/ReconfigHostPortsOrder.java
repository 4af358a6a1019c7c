package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.config.HostPortConfig;
import com.veldetia.eventlink.core.nodemanager.node.MultiNENode;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.node.TransportNode;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.stream.StreamManager;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.List;
import java.util.logging.Logger;

/**
 * Order to change host's port server port or port range.<br>
 * The host port configuration is reloaded first, then phases are created for the
 * affected nodes.
 */
@ExcludeObfuscate
public class ReconfigHostPortsOrder extends HostOrder {
	
	/**
	 * Names of the reconfiguration kinds; the order's second parameter is compared against their
	 * toString() values, so renaming a constant changes which branch runs on the other hosts.
	 */
	@ExcludeObfuscate
	public static enum Type {
		PORTSERVER_PORT,
		PORT_RANGE;
	};
	
	private StreamManager streamManager;
	private HostPortConfig hostPortConfig;
	/**
	 * These fields are never assigned; analyse() keeps the previous values in locals of the same
	 * name instead.
	 */
	int portServerPortOld;
	int portRangeMinOld;
	int portRangeMaxOld;

	private Logger logger = Logger.getLogger(getClass().getName());
	
	private String appliedHost;
	private String reconfigType;
	
	@ExcludeObfuscate
	public void setStreamManager(StreamManager streamManager) {
		this.streamManager = streamManager;
	}	

	@ExcludeObfuscate
	public void setHostPortConfig(HostPortConfig hostPortConfig) {
		this.hostPortConfig = hostPortConfig;
	}

	/**{@inheritDoc}*/
	@Override
	public void analyse() throws OrderException {
		// Capture the values before reset(), because reset() reloads the config and the
		// comparisons below need the old values.
		int portServerPortOld = hostPortConfig.getPortServerPort();
		int portRangeMinOld = hostPortConfig.getPortRangeMin();
		int portRangeMaxOld = hostPortConfig.getPortRangeMax();
		// reconfigure host port configuration
		try {
			hostPortConfig.reset();
		} catch (InitException ie) {
			throw new OrderException(new ELMessage(ie.getMsg(), "NODEMANAGER11009"));
		}
		// A port server port change takes priority; the port range is checked inside this branch
		// too, so that a simultaneous range change still restarts the MultiNE nodes.
		if (portServerPortOld != hostPortConfig.getPortServerPort()) {
			// Set the new port and restart running transport nodes
			for (StreamController sc : streamManager.getStreams()) {
				for (TransportNode node : sc.getGraph().getTransportNodes()) {
					try {
						// The new port is set on every transport node, not only running ones, so
						// stopped nodes use it at their next start.
						node.setPort(hostPortConfig.getPortServerPort());
					} catch (NodeException ne) {
						throw new OrderException(new ELMessage(ne.getMsg(), "NODEMANAGER11009"));
					}
					// Only running nodes get a restart. The stop uses ABORT, so the node stops at
					// once, and the start phase follows it in order.
					if (node.getState() == Node.State.RUNNING) {
						// hard stop
						orderPhases.add(createStopNodePhase(node, Node.StopMethod.ABORT));
						orderPhases.add(createStartNodePhase(node));
						logger.fine("Create stop and start phase for node [" + node.getName() + "]");
					}
				}
				if ((portRangeMinOld != hostPortConfig.getPortRangeMin()) || 
					(portRangeMaxOld != hostPortConfig.getPortRangeMax())) {
					addMultiNENodeRestartPhase(sc.getGraph().getMultiNENodes());
				}
			}
		}
		// reconfigure port range on host
		else if ((portRangeMinOld != hostPortConfig.getPortRangeMin()) || 
				 (portRangeMaxOld != hostPortConfig.getPortRangeMax())) {
			// If only the range changed, receiver ports are reset instead of the nodes being
			// restarted.
			for (StreamController sc : streamManager.getStreams()) {
				// reset ports of receiver nodes
				for (TransportNode node : sc.getGraph().getTransportNodes()) {
					if (node.getType().isReceiver()) {
						addTransportNodeResetPortPhase(node);
					}
				}
				addMultiNENodeRestartPhase(sc.getGraph().getMultiNENodes());
			}
		}
		// configuration was applied on another host
		else if (!host.equalsIgnoreCase(appliedHost)) {
			for (StreamController sc : streamManager.getStreams()) {
				for (TransportNode node : sc.getGraph().getTransportNodes()) {
					if (node.getState() == Node.State.RUNNING) {
						if (Type.PORTSERVER_PORT.toString().equals(reconfigType)) {
							// hard stop and start running transport nodes
							orderPhases.add(createStopNodePhase(node, Node.StopMethod.ABORT));
							orderPhases.add(createStartNodePhase(node));
							logger.fine("Create stop and start phase for node [" + node.getName() + "]");
						} 
						else if (Type.PORT_RANGE.toString().equals(reconfigType)) {
							// Only senders are reset here, the counterpart of the receivers reset
							// on the applied host.
							if (node.getType().isSender()) {
								// reset port of running sender nodes
								addTransportNodeResetPortPhase(node);
							}
						}
					}
				}
			}
		}
	}

	/**{@inheritDoc}*/
	@Override
	public void init() throws OrderInitException {
	}
	
	/**{@inheritDoc}*/
	@Override
	public boolean isThisHostOrder() throws OrderException { 
		boolean result = false;
		// Orders applied on this host always apply; for other hosts, only if a local transport
		// node is connected to a node there.
		if (!host.equalsIgnoreCase(appliedHost)) {
			result = isOppositeHostOrder();
		}
		else {
			result = true;
		}
		return result;
	}
	
	/**{@inheritDoc}*/
	@Override
	public void setProperties(OrderVO orderVO) throws OrderException {
		appliedHost = orderVO.getParameter1();   // host where the configuration was applied
		reconfigType = orderVO.getParameter2();  // Type of the reconfiguration 
		// The parameters are read before the superclass runs, so they are set by the time it
		// returns.
		super.setProperties(orderVO);
	}
	
	/**
	 * Is it an opposite host order (a transport node on this host is connected to a node on the applied host)?
	 * @return <code>True</code> for opposite host orders.
	 */
	private boolean isOppositeHostOrder() {
		// It is opposite only if at least one transport node of this host has its opposite node on the applied host
		for (StreamController sc : streamManager.getStreams()) {
			for (TransportNode node : sc.getGraph().getTransportNodes()) {
				if (node.getHost().equalsIgnoreCase(host)) {
					// This is a case-sensitive comparison, unlike the case-insensitive host checks
					// elsewhere in this class.
					if (node.getOppositeNode().getHost().equals(appliedHost)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void addMultiNENodeRestartPhase(List<MultiNENode> nodes) {
		for (MultiNENode node : nodes) {
			// The JMX port is released for every MultiNE node, including stopped ones, so the next
			// start allocates from the new range.
			node.deallocateJmxPort();
			if (node.getState() == Node.State.RUNNING) {
				// MultiNE nodes are stopped with END rather than ABORT, unlike the transport
				// nodes.
				orderPhases.add(createStopNodePhase(node, Node.StopMethod.END));
				orderPhases.add(createStartNodePhase(node));
				logger.fine("Create stop and start phase for node [" + node.getName() + "]");
			}
		}
	}
	
	private void addTransportNodeResetPortPhase(TransportNode node) {
		ResetTransportNodePortPhase p = orderPhaseFactory.createResetTransportNodePortPhase();
		p.setNode(node);
		orderPhases.add(p);
		logger.fine("Create reset transport node port phase for node [" + node.getName() + "]");
	}
	
	private StopNodePhase createStopNodePhase(ProcessNode node, Node.StopMethod stopMethod) {
		StopNodePhase stopNodePhase = orderPhaseFactory.createStopNodePhase();
		stopNodePhase.setNode(node);
		stopNodePhase.setStopMethod(stopMethod);
		return stopNodePhase;
	}
	
	private StartNodePhase createStartNodePhase(ProcessNode node) {
		StartNodePhase startNodePhase = orderPhaseFactory.createStartNodePhase();
		startNodePhase.setNode(node);
		return startNodePhase;
	}
}
