/*
 * Declares one accessor per tool-side service: packages, streams with their versions and orders,
 * order, host and stream browsers, cleanup, node configuration, server and company lookups, and
 * connection points.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.tools.management.OrderBrowser;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.core.tools.services.NodeConfigService;
import com.veldetia.eventlink.core.tools.services.OrderService;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.core.tools.services.StreamVersionsService;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;

public interface ServiceFactory {

    public PackageService getPackageService();

    public StreamService getStreamService();

    /**
     * The filter chooses between process streams and monitored streams. RestStreamBrowser, for
     * example, switches both its source list and its row format on it.
     */
    public StreamBrowser getStreamBrowser(StreamBrowser.StreamFilter type);

    public OrderService getOrderService();

    public StreamOrders getStreamOrderService();

    public StreamVersionsService getStreamVersionService();

    public OrderBrowser getOrderBrowser();

    public com.veldetia.eventlink.core.tools.maintenance.HostBrowser getHostBrowser();

    /**
     * CleanupService, as RestCleanupService implements it, pairs a listing call that fills id
     * lists with a delete call that consumes them.
     */
    public CleanupService getCleanupService();

    public NodeConfigService getNodeConfigService();

    public LookupServerService getLookupServerService();

    public LookupCompaniesService getLookupCompaniesService();

    public ConnectionPointsService getConnectionPointsService();
}
