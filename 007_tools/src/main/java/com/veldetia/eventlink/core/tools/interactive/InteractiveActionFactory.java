/*
 * Declares one factory method for each console action in the tools menu, and each returns a fresh
 * InteractiveAction that the caller runs through execute.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.misc.InteractiveAction;

public interface InteractiveActionFactory {
    InteractiveAction getExportCfgPackageAction();

    InteractiveAction getExportAppPackageAction();

    InteractiveAction getExportLibPackageAction();

    InteractiveAction getImportPackageAction();

    InteractiveAction getStartStreamAction();

    InteractiveAction getStopStreamAction();

    /**
     * In the implementation, this single-stream restart takes a monitored stream browser, while
     * getRestartStreams takes only the stream order service.
     */
    InteractiveAction getRestartStream();

    InteractiveAction getEnableNode();

    InteractiveAction getDisableNode();

    InteractiveAction getRestartNode();

    InteractiveAction getKillNode();

    InteractiveAction getCopyNodeData();

    InteractiveAction getChangeDiagnosticsLevel();

    InteractiveAction getMonitorStreams();

    InteractiveAction getExportNodePackage();

    InteractiveAction getExportStreamConfigPackage();

    InteractiveAction getExportStreampackage();

    /**
     * Built from the order browser and order service in the implementation.
     */
    InteractiveAction getAbortOrderAction();

    InteractiveAction getDeleteStreamOrder();

    InteractiveAction getRestartStreams();

    InteractiveAction getMonitorOrders();

    InteractiveAction getDeleteLogDataAction();

    InteractiveAction getDeleteUnusedPackageAction();

    /**
     * Implemented by an action that has no service dependencies.
     */
    InteractiveAction getChangeCurrentDirectoryAction();

    InteractiveAction getPasswordEncryptAction();

    InteractiveAction getExtractArchiveAction();

    InteractiveAction getCreateArchiveAction();

    /**
     * The lookup config getters use the lookup server service, and the lookup params getters use
     * the lookup companies service.
     */
    InteractiveAction getExportLookupConfig();

    InteractiveAction getImportLookupConfig();

    InteractiveAction getImportLookupParams();

    InteractiveAction getExportLookupParams();

	InteractiveAction getCleanupOfflineAction();

	/**
	 * These three export getters return the same action class in the implementation and differ
	 * only in the export type passed to it.
	 */
	InteractiveAction getExportAllConnectionPoints();

	InteractiveAction getExportStreamConnectionPoints();

	InteractiveAction getExportNodeConnectionPoints();

	/**
	 * Returns the connection point import action that asks before replacing duplicates.
	 */
	InteractiveAction getImportConnectionPointsAction();
}
