/*
 * Builds each console action on demand, pulling its dependencies from the ServiceFactory passed to
 * the constructor. Every getter returns a new action instance and fetches its services from the
 * factory at call time. Node and stream control actions get a stream browser with the MONITORED
 * filter, while export actions get one with the ALL filter. Several actions take no dependencies
 * at all.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.ServiceFactory;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;

public class InteractiveActionFactoryImpl implements InteractiveActionFactory {
    /**
     * The only source of services, browsers and filters for the actions built here.
     */
    private ServiceFactory serviceFactory;

    public InteractiveActionFactoryImpl(ServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    @Override
    public InteractiveAction getExportCfgPackageAction() {
        // The configuration, application and library package exports depend only on the package
        // service.
        return new ExportConfigurationPackage(serviceFactory.getPackageService());
    }

    @Override
    public InteractiveAction getExportAppPackageAction() {
        return new ExportApplicationPackage(serviceFactory.getPackageService());
    }

    @Override
    public InteractiveAction getExportLibPackageAction() {
        return new ExportLibraryPackage(serviceFactory.getPackageService());
    }

    @Override
    public InteractiveAction getImportPackageAction() {
        // The host browser is needed because ImportPackage builds its missing-data resolver from
        // it on each execute call.
        return new ImportPackage(serviceFactory.getPackageService(), serviceFactory.getHostBrowser());
    }

    @Override
    public InteractiveAction getStartStreamAction() {
        // Start and stop take the stream order service first and then the stream service, and use
        // no browser.
        return new InteractiveStartStream(serviceFactory.getStreamOrderService(),serviceFactory.getStreamService());
    }

    @Override
    public InteractiveAction getStopStreamAction() {
        return new InteractiveStopStream(serviceFactory.getStreamOrderService(),serviceFactory.getStreamService());
    }

    @Override
    public InteractiveAction getRestartStream() {
        // The restart, enable, disable, kill, copy-data and diagnostics actions all take a
        // MONITORED browser first and then the stream order service, so they only offer streams
        // that browser returns.
        return new InteractiveRestartStream(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),serviceFactory.getStreamOrderService());

    }

    @Override
    public InteractiveAction getEnableNode() {
        return new InteractiveEnableNode(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),serviceFactory.getStreamOrderService());
    }

    @Override
    public InteractiveAction getDisableNode() {
        return new InteractiveDisableNode(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),serviceFactory.getStreamOrderService());

    }

    @Override
    public InteractiveAction getRestartNode() {
        return new InteractiveRestartNode(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),serviceFactory.getStreamOrderService());

    }

    @Override
    public InteractiveAction getKillNode() {
        return new InteractiveKillNode(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),serviceFactory.getStreamOrderService());

    }

    @Override
    public InteractiveAction getCopyNodeData() {
        return new InteractiveCopyNodeData(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),serviceFactory.getStreamOrderService());

    }

    @Override
    public InteractiveAction getChangeDiagnosticsLevel() {
        return new InteractiveChangeNodeDiagnosticLevel(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED),serviceFactory.getStreamOrderService());
    }

    @Override
    public InteractiveAction getMonitorStreams() {
        // Monitoring needs only the browser and no service.
        return new InteractiveMonitorStream(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.MONITORED));
    }

    @Override
    public InteractiveAction getExportNodePackage() {
        // The argument order differs between exports: ExportNodePackage takes the package service
        // first, while the two stream exports below take the browser first and the package service
        // last.
        return new ExportNodePackage(serviceFactory.getPackageService(), serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL), serviceFactory.getStreamService());
    }

    @Override
    public InteractiveAction getExportStreamConfigPackage() {
        return new ExportStreamConfigPackage(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL), serviceFactory.getStreamService(), serviceFactory.getPackageService());
    }

    @Override
    public InteractiveAction getExportStreampackage() {
        return new ExportStreamPackage(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL), serviceFactory.getStreamService(), serviceFactory.getPackageService());
    }

    @Override
    public InteractiveAction getAbortOrderAction() {
        // InteractiveAbortOrder expects the browser before the service, the reverse of how the
        // names read.
        return new InteractiveAbortOrder(serviceFactory.getOrderBrowser(), serviceFactory.getOrderService());
    }

    @Override
    public InteractiveAction getDeleteStreamOrder() {
        // Deleting a stream takes only the stream order service, with no browser.
        return new InteractiveDeleteStream(serviceFactory.getStreamOrderService());
    }

    @Override
    public InteractiveAction getRestartStreams() {
        return new InteractiveRestartStreams(serviceFactory.getStreamOrderService());
    }

    @Override
    public InteractiveAction getMonitorOrders() {
        // Order monitoring shares the order browser with the abort action.
        return new InteractiveMonitorOrders(serviceFactory.getOrderBrowser());
    }

    @Override
    public InteractiveAction getDeleteLogDataAction() {
        // Log data deletion goes through the order service.
        return new InteractiveDeleteLogData(serviceFactory.getOrderService());

    }

    @Override
    public InteractiveAction getDeleteUnusedPackageAction() {
        // Deletion of unused packages uses the cleanup service.
        return new InteractiveDeleteUnusedPackage(serviceFactory.getCleanupService());

    }

    @Override
    public InteractiveAction getChangeCurrentDirectoryAction() {
        // This action and the next two are built with no arguments and get everything they need
        // from console input.
        return new InteractiveChangeCurrentDirectory();
    }

    @Override
    public InteractiveAction getPasswordEncryptAction() {
        return new InteractivePasswordEncrypt();
    }

    @Override
    public InteractiveAction getExtractArchiveAction() {
        return new InteractiveExtractArchive();
    }

    @Override
    public InteractiveAction getCreateArchiveAction() {
        return new CreateArchive();
    }

    @Override
    public InteractiveAction getExportLookupConfig() {
        // The export and import of lookup config share the lookup server service.
        return new InteractiveExportLookupConfig(serviceFactory.getLookupServerService());
    }

    @Override
    public InteractiveAction getImportLookupConfig() {
        return new InteractiveImportLookupConfig(serviceFactory.getLookupServerService());
    }

    @Override
    public InteractiveAction getExportLookupParams() {
        // The export and import of lookup params share the lookup companies service.
        return new InteractiveExportLookupParams(serviceFactory.getLookupCompaniesService());
    }

    @Override
    public InteractiveAction getImportLookupParams() {
        return new InteractiveImportLookupParams(serviceFactory.getLookupCompaniesService());
    }

	@Override
	public InteractiveAction getCleanupOfflineAction() {
		// Offline cleanup goes through the stream order service.
		return new InteractiveCleanupOffline(serviceFactory.getStreamOrderService());
	}

	@Override
	public InteractiveAction getExportAllConnectionPoints() {
		// All three connection-point exports get the same browser and services; only the
		// ExportType value changes what is exported.
		return new ExportConnectionPointsPackage(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL),
                                                 serviceFactory.getStreamService(),
                                                 serviceFactory.getConnectionPointsService(),
                                                 ExportConnectionPointsPackage.ExportType.ALL);
	}


    @Override
    public InteractiveAction getExportStreamConnectionPoints() {
        return new ExportConnectionPointsPackage(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL),
                                                 serviceFactory.getStreamService(),
                                                 serviceFactory.getConnectionPointsService(),
                                                 ExportConnectionPointsPackage.ExportType.STREAM);
    }

    @Override
    public InteractiveAction getExportNodeConnectionPoints() {
        return new ExportConnectionPointsPackage(serviceFactory.getStreamBrowser(StreamBrowser.StreamFilter.ALL),
                                                 serviceFactory.getStreamService(),
                                                 serviceFactory.getConnectionPointsService(),
                                                 ExportConnectionPointsPackage.ExportType.NODE);
    }

    @Override
    public InteractiveAction getImportConnectionPointsAction() {
        // The import needs only the connection points service, because it picks the package
        // through its own browser.
        return new ImportConnectionPointsPackage(serviceFactory.getConnectionPointsService());
    }
}
