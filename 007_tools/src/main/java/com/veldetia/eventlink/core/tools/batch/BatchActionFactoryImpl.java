/*
 * Builds the action for each batch command by taking the services it needs from one shared
 * ServiceFactory and passing them to the action's constructor. Every method constructs a new
 * action on each call instead of reusing one. The stream-browsing commands differ only in the
 * StreamBrowser filter they request, ALL or MONITORED.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.eventlink.core.tools.common.ServiceFactory;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;

public class BatchActionFactoryImpl implements BatchActionFactory {

	/**
	 * The only source of services for every action built here. It is assigned only in the
	 * constructor.
	 */
	private ServiceFactory serviceFactory;

	public BatchActionFactoryImpl(ServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

	@Override
	public BatchAction getStartStreamAction() {
		// The start, stop, copy node data and node diagnostic level actions take the stream order
		// service first and the stream service second. The node enable, disable, restart and kill
		// actions take the same two services in reverse order. Keep each constructor's argument
		// order when editing these calls.
		return new BatchStartStream(serviceFactory.getStreamOrderService(), serviceFactory.getStreamService());
	}

	@Override
	public BatchAction getStopStreamAction() {
		return new BatchStopStream(serviceFactory.getStreamOrderService(), serviceFactory.getStreamService());
	}

	@Override
	public BatchAction getImportPackageAction() {
		return new ImportPackage(serviceFactory.getPackageService(), serviceFactory.getHostBrowser());
	}

	@Override
	public BatchAction getExportCfgPackageAction() {
		return new ExportConfigurationPackage(serviceFactory.getPackageService());
	}

	@Override
	public BatchAction getExportAppPackageAction() {
		return new ExportApplicationPackage(serviceFactory.getPackageService());
	}

	@Override
	public BatchAction getExportLibPackageAction() {
		return new ExportLibraryPackage(serviceFactory.getPackageService());
	}

	@Override
	public BatchAction getBrowseStreamsAction() {
		// Browsing uses the ALL filter, while the monitor actions and single-stream restart below
		// request MONITORED.
		return new BatchBrowseStreams(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL));
	}

	@Override
	public BatchAction getMonitorStreamsAction() {
		return new BatchMonitorStreams(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED));

	}

	@Override
	public BatchAction getAbortOrderAction() {
		return new BatchAbortOrder(serviceFactory.getOrderService());
	}

	@Override
	public BatchAction getDeleteStreamAction() {
		return new BatchDeleteStream(serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getEnableNodeAction() {
		return new BatchEnableNode(serviceFactory.getStreamService(), serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getDisableNodeAction() {
		return new BatchDisableNode(serviceFactory.getStreamService(), serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getRestartNodeAction() {
		return new BatchRestartNode(serviceFactory.getStreamService(), serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getKillNodeAction() {
		return new BatchKillNode(serviceFactory.getStreamService(), serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getRestartStreamAction() {
		// Restarting one stream gets a MONITORED browser plus the stream order service. Restarting
		// several streams through BatchRestartStreams gets only the stream order service.
		return new BatchRestartStream(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),
				serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getRestartStreamsAction() {
		return new BatchRestartStreams(serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getBatchMassModifyAction() {
		// Mass modify is the only action here that takes four services; it adds the stream version
		// and node configuration services to the stream and package services.
		return new BatchMassModify(serviceFactory.getStreamService(), serviceFactory.getStreamVersionService(),
				serviceFactory.getPackageService(), serviceFactory.getNodeConfigService());
	}

	@Override
	public BatchAction getMonitorOrders() {
		// Both order monitors ask the ServiceFactory for an order browser on each call, so whether
		// they share one instance is decided there.
		return new BatchMonitorOrders(serviceFactory.getOrderBrowser());
	}

	@Override
	public BatchAction getMonitorOrder() {
		return new BatchMonitorOrder(serviceFactory.getOrderBrowser());
	}

	@Override
	public BatchAction getCopyNodeDataAction() {
		return new BatchCopyNodeData(serviceFactory.getStreamOrderService(), serviceFactory.getStreamService());
	}

	@Override
	public BatchAction getChangeNodeDiagnosticLevel() {
		return new BatchChangeNodeDiagnosticLevel(serviceFactory.getStreamOrderService(),
				serviceFactory.getStreamService());
	}

	@Override
	public BatchAction getMonitorStream() {
		return new BatchMonitorStream(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),
				serviceFactory.getStreamService());
	}

	@Override
	public BatchAction getExportStreamCfgPackageAction() {
		return new ExportStreamConfigPackage(serviceFactory.getPackageService(), serviceFactory.getStreamService());
	}

	@Override
	public BatchAction getExportStreamPackageAction() {
		return new ExportStreamPackage(serviceFactory.getPackageService(), serviceFactory.getStreamService());
	}

	@Override
	public BatchAction getExportNodePackageAction() {
		// Node package export uses the ALL filter, as stream browsing and connection point export
		// do.
		return new ExportNodePackage(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL),
				serviceFactory.getPackageService());
	}

	@Override
	public BatchAction getImportLookupConfigAction() {
		return new BatchImportLookupConfig(serviceFactory.getLookupServerService());
	}

	@Override
	public BatchAction getExportLookupConfigAction() {
		return new BatchExportLookupConfig(serviceFactory.getLookupServerService());
	}

	@Override
	public BatchAction getImportLookupParamsAction() {
		return new BatchImportLookupParams(serviceFactory.getLookupCompaniesService());
	}

	@Override
	public BatchAction getExportLookupParamsAction() {
		return new BatchExportLookupParams(serviceFactory.getLookupCompaniesService());
	}

	@Override
	public BatchAction getCleanupOfflineAction() {
		return new BatchCleanupOffline(serviceFactory.getStreamOrderService());
	}

	@Override
	public BatchAction getDeleteLogDataAction() {
		// Log data deletion is built on the same order service type as the abort order action.
		return new BatchDeleteLogData(serviceFactory.getOrderService());
	}

	@Override
	public BatchAction getExportConnectionPointsAction() {
		return new ExportConnectionPointsPackage(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL),
				serviceFactory.getStreamService(), serviceFactory.getConnectionPointsService());
	}

	@Override
	public BatchAction getImportConnectionPointsAction() {
		return new ImportConnectionPointsPackage(serviceFactory.getConnectionPointsService());
	}

}
