/*
 * Turns a stream's updated configuration into phases that apply each changed attribute to the
 * process nodes on this host. analyse loads stream and node attributes from the database into the
 * shared Attributes object, compares them with each node's current attributes and creates one
 * ChangeSettingPhase per difference. Phases for running nodes that need a restart are grouped
 * after all other phases.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.AttributeDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.node.Attribute;
import com.veldetia.eventlink.core.nodemanager.node.Attributes;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.NodeAttributes;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.NodeAttributeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamAttributeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class ChangeSettingsOrder extends StreamOrder {
	private AttributeDao attributeDao;
	/**
	 * Shared holder that must be given the graph's process node ids before the stored attributes
	 * are loaded into it, as analyse does.
	 */
	private Attributes attributes;

	@ExcludeObfuscate
	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	@ExcludeObfuscate
	public void setAttributeDao(AttributeDao attributeDao) {
		this.attributeDao = attributeDao;
	}

	@Override
	public void init() throws OrderInitException {
		super.init();
	}

    @Override
	public void analyse() throws OrderException {
    	attributes.setNodes(graph.getProcNodeIDs());
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
    	try {
    	    	List<StreamAttributeVO> streamAttrs = attributeDao.getStreamAttributes(streamID);
    	    	List<NodeAttributeVO> nodeAttrs = attributeDao.getNodeAttributes(streamID);
    	    	attributes.setAttributes(streamAttrs, nodeAttrs);
    	    	transactionManager.commit(transaction);
    	} catch (DaoException e) {
    		transactionManager.rollback(transaction);
            // A load failure rolls back and fails analyse with NODEMANAGER01054 before any phase
            // is created.
            throw new OrderException(new ELMessage("NODEMANAGER01054", e.getMsg()));
    	}

    	Map<Long, List<ChangeSettingPhase>> changeSettingPhases = new HashMap<Long, List<ChangeSettingPhase>>();

    	for (ProcessNode node : graph.getProcNodes(host)) {
    		NodeAttributes oldAttributes = node.getAttributes();
    		NodeAttributes newAttributes = attributes.getNodeAttributes(node.getNodeID());
    		List<Attribute> changedAttributes = oldAttributes.compare(newAttributes);
        	List<ChangeSettingPhase> nodeSettingPhases = new ArrayList<ChangeSettingPhase>();
        	// Becomes true if at least one changed attribute needs a restart and the node is
        	// RUNNING; a node in any other state never gets the stop/start wrapping.
        	boolean needsRestart = false;
        	for (Attribute attribute : changedAttributes) {
        		ChangeSettingPhase changeSettingPhase = createChangeSettingPhase(node, attribute);
        		nodeSettingPhases.add(changeSettingPhase);
        		if (attribute.needsRestart() && Node.State.RUNNING.equals(node.getState()))
        			needsRestart = true;
        	}
        	// Example: a running node with a plain change A and a restart-requiring change B is
        	// deferred and yields stop, A, B, start; a node that is not running with the same
        	// changes gets only A and B, added at once.
        	if (needsRestart)
        		changeSettingPhases.put(node.getNodeID(), nodeSettingPhases);
        	else
        		orderPhases.addAll(nodeSettingPhases);
    	}

    	// HashMap gives no fixed order between nodes, so the restart groups of different nodes may
    	// come in any order relative to each other.
    	for (Map.Entry<Long, List<ChangeSettingPhase>> entry : changeSettingPhases.entrySet()) {
            long nodeID = entry.getKey();
        	List<ChangeSettingPhase> settingPhases = entry.getValue();
        	ProcessNode node = graph.getProcessNode(nodeID);
        	orderPhases.add(createStopNodePhase(node));
        	orderPhases.addAll(settingPhases);
        	orderPhases.add(createStartNodePhase(node));
        }
	}

	private StopNodePhase createStopNodePhase(ProcessNode node) {
    	StopNodePhase stopNodePhase = orderPhaseFactory.createStopNodePhase();
    	stopNodePhase.setNode(node);
		stopNodePhase.setStopMethod(Node.StopMethod.ABORT);
    	return stopNodePhase;
	}

	private StartNodePhase createStartNodePhase(ProcessNode node) {
    	StartNodePhase startNodePhase = orderPhaseFactory.createStartNodePhase();
    	startNodePhase.setNode(node);
    	return startNodePhase;
	}

	private ChangeSettingPhase createChangeSettingPhase(ProcessNode node, Attribute attribute) {
    	ChangeSettingPhase changeSettingPhase = orderPhaseFactory.createChangeSettingPhase();
    	changeSettingPhase.setAttribute(attribute);
    	changeSettingPhase.setNode(node);
    	return changeSettingPhase;
	}
}
