/*
 * Turns stored events into alarms sent through the alarm dispatcher adapter. After the setters
 * have run, init subscribes to system configuration changes, registers with the data source and
 * starts the adapter, and each configuration change stops and restarts it. sendAlarm filters
 * events by type, maps the type to a severity and adds stream and node names when both IDs are
 * known. The name tables are loaded from the storage service on first use and again whenever a
 * lookup misses.
 */
package com.veldetia.eventlink.core.nodemanager.event;

import com.veldetia.cs.alarm.AlarmException;
import com.veldetia.cs.alarm.AlarmSendFailure;
import com.veldetia.cs.alarm.AlarmSeverity;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.SystemConfig;
import com.veldetia.eventlink.core.nodemanager.dblib.ELDynamicDataSource;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.misc.AlarmDispatcherAdapter;
import com.veldetia.eventlink.core.nodemanager.service.StorageService;

import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class AlarmLoader implements SystemConfig.Observer {
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private SystemConfig systemConfig;
	/**
	 * Stream names keyed by the decimal form of the stream ID; stays null until the first
	 * successful load.
	 */
	private Properties streamNames;
	private String host;
	private ELDynamicDataSource elDS;
	private AlarmDispatcherAdapter ada;
	/**
	 * When false, sendAlarm drops events of type 'I'.
	 */
	private boolean sendInfo;
	private String adVersion;
	private String adErrlibCategories;
	private String adErrlibConfig;
	/**
	 * Read from the system configuration only when a dispatcher host is set; until then it is
	 * false, so 'W' events are dropped.
	 */
	private boolean sendWarnings;
	private Properties nodeNames;
	private StorageService storageService;

	@ExcludeObfuscate
	public void setHost(String host) {
		this.host = host;
	}

	@ExcludeObfuscate
	public void setelDS(ELDynamicDataSource elDS) {
		this.elDS = elDS;
	}

	@ExcludeObfuscate
	public void setSystemConfig(SystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}

	@ExcludeObfuscate
	public void setAdErrlibCategories(String adErrlibCategories) {
		this.adErrlibCategories = adErrlibCategories;
	}

	@ExcludeObfuscate
	public void setAdErrlibConfig(String adErrlibConfig) {
		this.adErrlibConfig = adErrlibConfig;
	}

	@ExcludeObfuscate
	public void setAdVersion(String adVersion) {
		this.adVersion = adVersion;
		// Null or empty input falls back to the fixed version, so an empty value set here is never
		// passed to the adapter.
		if (adVersion == null || adVersion.equals("")) {
			this.adVersion = "18"; // default is protocol version 18
		}
	}

	@ExcludeObfuscate
	public void setSendInfo(boolean sendInfo) {
		this.sendInfo = sendInfo;
	}

	@ExcludeObfuscate
	public void setAlarmDispatcherAdapter(AlarmDispatcherAdapter ada) {
		this.ada = ada;
	}

	@ExcludeObfuscate
	public void setStorageService(StorageService storageService) {
		this.storageService = storageService;
	}

	@Override
	public void systemConfigUpdated() throws InitException {
		reset();
	}

	@ExcludeObfuscate
	public void init() throws InitException {
		// The setters for systemConfig, elDS and the adapter must have run first, or these calls
		// fail on null.
		systemConfig.subscribeObserver(this);
		elDS.setAlarmLoader(this);
		initAlarmSending();
	}

	/**
	 * Shares the lock with sendAlarm, so no alarm is sent while the adapter is stopped and
	 * restarted.
	 */
	public synchronized void reset() throws InitException {
		ada.stop();
		initAlarmSending();
	}

	public void sendAlarms(Collection<DBEvent> events) {
		for (DBEvent event : events) {
			sendAlarm(event);
		}
	}

	/**
	 * Name verification runs before the host check, so the tables are refreshed even when no
	 * dispatcher is configured.
	 */
	public synchronized void sendAlarm(DBEvent event) {
		verifyNames(event);
		if (systemConfig.getAlarmDispatcherHost() == null || "".equals(systemConfig.getAlarmDispatcherHost())) {
			return;
		}
		logger.finer("Handling an alarm, key: " + event.key + ", Message: " + event.message);
		if (!sendInfo && event.eventType == 'I') {
			return;
		}
		if (!sendWarnings && event.eventType == 'W') {
			return;
		}
		// 'E' maps to critical, 'W' to warning, and any other type, including 'I' when it is
		// allowed, to minor.
		AlarmSeverity severity = AlarmSeverity.MINOR;
		if (event.eventType == 'E') {
			severity = AlarmSeverity.CRITICAL;
		} else if (event.eventType == 'W') {
			severity = AlarmSeverity.WARNING;
		}
		String additionalMessage = "";
		// Example: stream 5 and node 7 give the suffix " (name5,name7)"; a name missing from a
		// table appears as "null".
		if(event.streamID != -1 && event.nodeID != -1 && streamNames != null && nodeNames !=  null) {
			additionalMessage = " ("+streamNames.getProperty(event.streamID+"")+","+nodeNames.getProperty(event.nodeID+"")+")";
		}
		try {
			ada.sendAlarm(severity, event.key, event.message + additionalMessage);
		} catch (AlarmSendFailure e) {
			logger.log(Level.WARNING, "Unable to send an alarm.", e);
		}
	}
	
	private void initAlarmSending() throws InitException {
		// Without a host the adapter is not started and sendWarnings keeps its earlier value.
		if (systemConfig.getAlarmDispatcherHost() == null || "".equals(systemConfig.getAlarmDispatcherHost())) {
			return;
		}
		sendWarnings = systemConfig.getSendWarnings();
		logger.info("Initialising alarm dispatcher interface to host " + systemConfig.getAlarmDispatcherHost() + ":"
				+ systemConfig.getAlarmDispatcherPort() + " using protocol version " + adVersion);
		try {
			ada.start(host, "Eventlink", "Node Manager", systemConfig.getAlarmDispatcherHost(),
					systemConfig.getAlarmDispatcherPort() + "", adVersion, adErrlibCategories, adErrlibConfig);
		} catch (AlarmException e) {
			throw new InitException(new ELMessage("NODEMANAGER08001", e.getMessage()));
		}
	}
	
	private void verifyNames(DBEvent event){
		if(streamNames == null || nodeNames == null ) {
			loadNames();
		}else {
			// Reloads whenever either lookup returns null, which includes IDs such as -1 that the
			// loaded tables do not hold.
			if(streamNames.getProperty(event.streamID+"") == null || nodeNames.getProperty(event.nodeID+"") == null) {
				loadNames();
			}
		}
	}
	
	private void loadNames() {
		try {
			// If the stream load throws after the node load has succeeded, only the node table is
			// replaced; tables that are still null trigger another load on the next alarm.
			nodeNames = storageService.loadNodeNames(-1);
			streamNames = storageService.loadStreamNames(-1);
		} catch (DBException e) {
			logger.log(Level.WARNING, "Unable to load stream and node names.", e);
		}
	}
}
