/*
 * Declares one factory method per batch command, each returning the BatchAction that handles it.
 * Callers can get actions this way without knowing their concrete classes or the services those
 * classes need.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.eventlink.core.tools.misc.BatchAction;

/**
 * The implementations in this package read fields that parse sets, so parse must be called with
 * the command line before execute or getUsage.
 */
public interface BatchActionFactory {
	BatchAction getStartStreamAction();

	BatchAction getStopStreamAction();

	BatchAction getImportPackageAction();

	BatchAction getExportCfgPackageAction();

	BatchAction getExportAppPackageAction();

	BatchAction getExportLibPackageAction();

	BatchAction getBrowseStreamsAction();

	BatchAction getMonitorStreamsAction();

	BatchAction getAbortOrderAction();

	BatchAction getDeleteStreamAction();

	BatchAction getEnableNodeAction();

	BatchAction getDisableNodeAction();

	BatchAction getRestartNodeAction();

	BatchAction getKillNodeAction();

	BatchAction getRestartStreamAction();

	BatchAction getRestartStreamsAction();

	BatchAction getBatchMassModifyAction();

	BatchAction getMonitorOrders();

	BatchAction getMonitorOrder();

	BatchAction getCopyNodeDataAction();

	BatchAction getChangeNodeDiagnosticLevel();

	BatchAction getMonitorStream();

	BatchAction getExportStreamCfgPackageAction();

	BatchAction getExportStreamPackageAction();

	BatchAction getExportNodePackageAction();

	BatchAction getImportLookupConfigAction();

	BatchAction getExportLookupConfigAction();

	BatchAction getImportLookupParamsAction();

	BatchAction getExportLookupParamsAction();

	BatchAction getCleanupOfflineAction();

	BatchAction getDeleteLogDataAction();

	BatchAction getExportConnectionPointsAction();

	BatchAction getImportConnectionPointsAction();

}
