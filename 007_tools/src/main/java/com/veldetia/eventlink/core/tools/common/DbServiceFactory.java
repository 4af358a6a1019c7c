/*
 * Supplies the database-backed implementation of each tool service. Apart from the stream service,
 * which is one instance kept for the factory's lifetime, every getter builds a new object on each
 * call, so a caller that needs shared state must keep the returned object itself. The lookup
 * services are the same classes that the REST factory returns.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.tools.lookup.LookupParameterTables;
import com.veldetia.eventlink.core.tools.lookup.LookupTableConfig;
import com.veldetia.eventlink.core.tools.maintenance.DbHostBrowser;
import com.veldetia.eventlink.core.tools.maintenance.HostBrowser;
import com.veldetia.eventlink.core.tools.management.DBOrderBrowser;
import com.veldetia.eventlink.core.tools.management.DbStreamOrders;
import com.veldetia.eventlink.core.tools.management.OrderBrowser;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.core.tools.services.DbConnectionPointsService;
import com.veldetia.eventlink.core.tools.services.DbHostService;
import com.veldetia.eventlink.core.tools.services.DbNodeConfigService;
import com.veldetia.eventlink.core.tools.services.DbPackageService;
import com.veldetia.eventlink.core.tools.services.DbStreamService;
import com.veldetia.eventlink.core.tools.services.DbStreamVersionsService;
import com.veldetia.eventlink.core.tools.services.NodeConfigService;
import com.veldetia.eventlink.core.tools.services.OrderService;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.core.tools.services.StreamVersionsService;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;

/**
 * The services of direct database access: they work on the EventLink database through the
 * DB.poolID pool, and on the lookup database of the rc file. A service that has no database
 * implementation is null.
 */
public class DbServiceFactory implements ServiceFactory {

    /**
     * Created once with the factory and returned by every getStreamService call, so all callers
     * share it.
     */
    private final StreamService streamService = new DbStreamService();

    @Override
    public PackageService getPackageService() {
        // A new instance on each call, unlike streamService.
        return new DbPackageService();
    }

    @Override
    public StreamService getStreamService() {
        return streamService;
    }

    @Override
    public StreamBrowser getStreamBrowser(StreamBrowser.StreamFilter type) {
        // The filter chosen by the caller is passed straight to the new browser.
        return new DbStreamBrowser(type);
    }

    @Override
    public OrderService getOrderService() {
        return new DbOrders();
    }

    @Override
    public StreamOrders getStreamOrderService() {
        // Unlike the REST variant, this stream orders service is not handed the shared stream
        // service.
        return new DbStreamOrders();
    }

    @Override
    public StreamVersionsService getStreamVersionService() {
        return new DbStreamVersionsService();
    }

    @Override
    public OrderBrowser getOrderBrowser() {
        return new DBOrderBrowser();
    }

    @Override
    public HostBrowser getHostBrowser() {
        // The browser gets its own new host service, not one shared with other callers.
        return new DbHostBrowser(new DbHostService());
    }

    @Override
    public CleanupService getCleanupService() {
        // The DbCleanupService of this package, working through the DB.poolID pool.
        return new DbCleanupService();
    }

    @Override
    public NodeConfigService getNodeConfigService() {
        return new DbNodeConfigService();
    }

    @Override
    public LookupServerService getLookupServerService() {
        // The same implementation as in RestServiceFactory, so lookup behaves alike in both modes.
        return new LookupTableConfig();
    }

    @Override
    public LookupCompaniesService getLookupCompaniesService() {
        return new LookupParameterTables();
    }

    @Override
    public ConnectionPointsService getConnectionPointsService() {
        return new DbConnectionPointsService();
    }
}
