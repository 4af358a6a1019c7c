/*
 * Applies one attribute change to a process node and records the new value as that node's
 * execution setting. execute first reconfigures the node, then saves the setting in a transaction
 * keyed by host, attribute name, node version id and stream version id. The phase counts as
 * critical when its base says so or when the attribute is named in criticalAttributes, which lists
 * only NumberOfProcesses. Either step failing rolls the transaction back, marks the phase failed
 * and raises NODEMANAGER01077 with the attribute and node names.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.node.Attribute;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class ChangeSettingPhase extends ProcessNodeOrderPhase {

	private Attribute attribute;
	private StreamDao streamDao;
	/**
	 * Compared case-sensitively with the attribute name in setAttribute.
	 */
	private String[] criticalAttributes = new String[] {"NumberOfProcesses"};
	private boolean isCriticalAttribute = false;

	public ChangeSettingPhase() {
		type = OrderPhase.Type.CHANGE_SETTING;
	}

    @ExcludeObfuscate
	public void setStreamDao(StreamDao streamDao) {
		this.streamDao = streamDao;
	}

	/**
	 * Marks the phase critical when the attribute name matches one in criticalAttributes. The flag
	 * is only ever set to true, so setting a second, non-critical attribute afterwards does not
	 * clear it.
	 */
	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
		// phase is a critical one if it's changing critical attribute
		for (String attr : criticalAttributes) {
			if (attribute.getName().equals(attr)) {
				isCriticalAttribute = true;
				break;
			}
		}
	}

	public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph) throws OrderException {
		super.setProperties(orderPhaseVO, graph);
		// The attribute is rebuilt from parameters 1 and 2 straight into the field, not through
		// setAttribute, so the critical flag is not recomputed here.
		attribute = new Attribute(orderPhaseVO.getParameter1(), orderPhaseVO.getParameter2());
	}

	public OrderPhaseVO toVO() {
		OrderPhaseVO orderPhaseVO = super.toVO();
		orderPhaseVO.setParameter1(attribute.getName());
		orderPhaseVO.setParameter2(attribute.getValue());
		return orderPhaseVO;
	}

	@Override
	public boolean isCriticalPhase() {
    	// Either source makes it critical; for example a NumberOfProcesses change is critical even
    	// when the base phase is not.
    	return super.isCriticalPhase() || isCriticalAttribute;
	}

	public void execute() throws OrderException {
		start();
		TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
		try {
			node.reconfigureAttribute(attribute);
			// Built only after reconfigureAttribute returns, so a node that rejects the value
			// leaves no stored setting.
			ExecNodeSettingVO setting = new ExecNodeSettingVO();
			ExecNodeSettingId settingId = new ExecNodeSettingId();
			settingId.setHost(node.getHost());
			settingId.setName(attribute.getName());
			settingId.setNodeVersionId(node.getNodeVersionID());
			settingId.setStreamVersionId(node.getStreamVersionID());
			setting.setId(settingId);
			setting.setValue(attribute.getValue());
			streamDao.saveOrUpdateExecSetting(setting);
			transactionManager.commit(transaction);
		} catch (NodeException e) {
			transactionManager.rollback(transaction);
			finishFailed();
			throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01077", attribute.getName(), node.getName()));
		} catch (DaoException e) {
			transactionManager.rollback(transaction);
			finishFailed();
			throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01077", attribute.getName(), node.getName()));
		}
		finishSuccess();
	}
}
