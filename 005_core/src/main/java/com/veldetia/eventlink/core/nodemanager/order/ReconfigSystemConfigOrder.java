/*
 * Reloads the system configuration and compares three settings against their values from before
 * the reload: the diagnostic file count, the diagnostic rows per file and the data zero threshold.
 * For each setting that changed, it queues one change-setting phase for every process node of this
 * host in every stream. A threshold change also first reapplies the zero thresholds to each stream
 * graph.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.SystemConfig;
import com.veldetia.eventlink.core.nodemanager.node.Attribute;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.stream.ConfigException;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.stream.StreamManager;
import com.veldetia.eventlink.core.nodemanager.stream.ZeroThresholds;

/**
 * The Order to change system configuration attributes
 */
@ExcludeObfuscate
public class ReconfigSystemConfigOrder extends Order {
	
	private StreamManager streamManager;
	private SystemConfig systemConfig;
	private ZeroThresholds zeroThresholds;
	
	/**
	 * Application StreamManager
	 * @param streamManager Stream manager instance 
	 */
	@ExcludeObfuscate
	public void setStreamManager(StreamManager streamManager) {
		this.streamManager = streamManager;
	}
	
	/**
	 * Application SystemConfig
	 * @param systemConfig configuration instance 
	 */
	@ExcludeObfuscate
	public void setSystemConfig(SystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}
	
	/**
	 * Application ZeroThresholds
	 * @param zeroThresholds ZeroThresholds instance 
	 */
	@ExcludeObfuscate
	public void setZeroThresholds(ZeroThresholds zeroThresholds) {
		this.zeroThresholds = zeroThresholds;
	}
	
	/**{@inheritDoc}*/
	@Override
	public void analyse() throws OrderException {
		// The old values must be captured before reset(); read afterwards, they would equal the
		// new values and no phase would be queued.
		int diagFilesOld = systemConfig.getDiagFiles();
		long diagRowsOld = systemConfig.getDiagRowsPerFile();
		int dataZeroThreshold = systemConfig.getDataZeroThreshold();		
		// reload system configuration
		try {
			systemConfig.reset();
		} catch (InitException ie) {
			// A failed reload ends the order before any comparison, so no phases are queued.
			throw new OrderException(new ELMessage(ie.getMsg(), "NODEMANAGER11009"));
		}
		
		if (diagFilesOld != systemConfig.getDiagFiles()) {
			// Example: files changing from 5 to 8 gives attribute DiagnosticFiles with value "8"
			// for each of this host's process nodes.
			addOrders(new Attribute("DiagnosticFiles", Integer.toString(systemConfig.getDiagFiles())));
		}
		if (diagRowsOld != systemConfig.getDiagRowsPerFile()) {
			addOrders(new Attribute("DiagnosticMessagesPerFile", Long.toString(systemConfig.getDiagRowsPerFile())));
		}
		if (dataZeroThreshold != systemConfig.getDataZeroThreshold()) {
			setZeroThresholds(new Attribute("ZeroThreshold", Long.toString(systemConfig.getDataZeroThreshold())));
		}
	}
		
	/**{@inheritDoc}*/
	@Override
	public void init() throws OrderInitException {
	}
	
	/**
	 * A ConfigException on one stream stops the loop, but phases already added for earlier streams
	 * stay in orderPhases.
	 */
	private void setZeroThresholds(Attribute attr) throws OrderException {
		for (StreamController sc : streamManager.getStreams()) {
			// set zero thresholds to all host's nodes of stream
			try {
				zeroThresholds.setZeroThresholds(sc.getGraph());
			} catch (ConfigException e) {
				throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER11009"));
			}
			for (ProcessNode node : sc.getGraph().getProcNodes(host)) {
				ChangeSettingPhase changeSettingPhase = orderPhaseFactory.createChangeSettingPhase();
				changeSettingPhase.setAttribute(attr);
				changeSettingPhase.setNode(node);
				orderPhases.add(changeSettingPhase);
			}
		}
	}
		
	/**
	 * One Attribute instance is shared by all phases created here; only nodes returned by
	 * getProcNodes(host) receive it.
	 */
	private void addOrders(Attribute attr) {
		for (StreamController sc : streamManager.getStreams()) {
			// set the attribute to all host's nodes of stream
			for (ProcessNode node : sc.getGraph().getProcNodes(host)) {
				ChangeSettingPhase changeSettingPhase = orderPhaseFactory.createChangeSettingPhase();
				changeSettingPhase.setAttribute(attr);
				changeSettingPhase.setNode(node);
				orderPhases.add(changeSettingPhase);
			}
		}
	}
	
}
