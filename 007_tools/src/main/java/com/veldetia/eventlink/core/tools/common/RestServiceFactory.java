/*
 * Supplies the REST-backed implementation of each tool service. Every resource is reached through
 * resource(path), which joins the base url and one path segment into an ApiKeyAuthResourceFactory
 * that carries the module id and API key. The single StreamsResource built in the constructor is
 * shared by the stream service, the stream browser and the stream orders service. Every other
 * getter builds new objects on each call.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.tools.lookup.LookupParameterTables;
import com.veldetia.eventlink.core.tools.lookup.LookupTableConfig;
import com.veldetia.eventlink.core.tools.maintenance.HostBrowser;
import com.veldetia.eventlink.core.tools.maintenance.RestHostBrowser;
import com.veldetia.eventlink.core.tools.management.OrderBrowser;
import com.veldetia.eventlink.core.tools.management.RestOrderBrowser;
import com.veldetia.eventlink.core.tools.rest.ConnectionPointsResource;
import com.veldetia.eventlink.core.tools.rest.ElResourceFactory;
import com.veldetia.eventlink.core.tools.rest.NodeConfigResource;
import com.veldetia.eventlink.core.tools.rest.PackagesResource;
import com.veldetia.eventlink.core.tools.rest.RestOrders;
import com.veldetia.eventlink.core.tools.rest.RestStreamOrders;
import com.veldetia.eventlink.core.tools.rest.StreamVersionsResource;
import com.veldetia.eventlink.core.tools.rest.StreamsResource;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.core.tools.services.NodeConfigService;
import com.veldetia.eventlink.core.tools.services.OrderService;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.core.tools.services.RestHostService;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.core.tools.services.StreamVersionsService;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;
import com.veldetia.eventlink.core.tools.tools.ApiKeyAuthResourceFactory;
import com.veldetia.eventlink.core.tools.tools.ModuleId;

import java.net.URI;

/**
 * The services of the REST API under the system tools url, each resource one path below it,
 * authenticated with the module id and its API key. The lookup services work on the lookup database
 * of the rc file, as in database mode.
 */
public class RestServiceFactory implements ServiceFactory {

    /**
     * Base url, module id and key are fixed at construction and read by every resource() call.
     */
    private final String url;
    private final ModuleId moduleId;
    private final String apiKey;
    private final StreamsResource streamService;

    /**
     * The three fields must be assigned before resource("streams") runs, since resource() reads
     * them.
     */
    public RestServiceFactory(String url, ModuleId moduleId, String apiKey) {
        this.url = url;
        this.moduleId = moduleId;
        this.apiKey = apiKey;
        // One instance for all, since it caches the streams.
        streamService = new StreamsResource(resource("streams"));
    }

    private ElResourceFactory resource(String path) {
        // Joined with a single slash: a url U and the path "hosts" give U/hosts. URI.create throws
        // IllegalArgumentException if the joined text is not a valid URI.
        return new ApiKeyAuthResourceFactory(URI.create(url + "/" + path), moduleId, apiKey);
    }

    @Override
    public PackageService getPackageService() {
        // Packages and cleanup both use the packages path, each through its own new factory.
        return new PackagesResource(resource("packages"));
    }

    @Override
    public StreamService getStreamService() {
        return streamService;
    }

    /**
     * Each call builds a new StreamVersionsResource from the streams and streamversions paths but
     * reuses the shared streamService.
     */
    @Override
    public StreamBrowser getStreamBrowser(StreamBrowser.StreamFilter type) {
        // The stream version resource reads the stream details of the node browsers.
        return new RestStreamBrowser(streamService,
                new StreamVersionsResource(resource("streams"), resource("streamversions")), type);
    }

    @Override
    public OrderService getOrderService() {
        return new RestOrders(resource("orders"));
    }

    @Override
    public StreamOrders getStreamOrderService() {
        // The orders path together with the same stream service instance that getStreamService
        // returns.
        return new RestStreamOrders(resource("orders"), streamService);
    }

    @Override
    public StreamVersionsService getStreamVersionService() {
        // Same paths as the versions resource inside the stream browser, but a separate instance.
        return new StreamVersionsResource(resource("streams"), resource("streamversions"));
    }

    @Override
    public OrderBrowser getOrderBrowser() {
        // Wraps a new RestOrders from getOrderService, so the browser does not share an order
        // service with other callers.
        return new RestOrderBrowser(getOrderService());
    }

    @Override
    public HostBrowser getHostBrowser() {
        // The host browser gets a new RestHostService on the hosts path.
        return new RestHostBrowser(new RestHostService(resource("hosts")));
    }

    @Override
    public CleanupService getCleanupService() {
        return new RestCleanupService(resource("packages"));
    }

    @Override
    public NodeConfigService getNodeConfigService() {
        return new NodeConfigResource(resource("nodeconfig"));
    }

    @Override
    public LookupServerService getLookupServerService() {
        // Not REST-based: the same lookup implementation that DbServiceFactory returns.
        return new LookupTableConfig();
    }

    @Override
    public LookupCompaniesService getLookupCompaniesService() {
        return new LookupParameterTables();
    }

    @Override
    public ConnectionPointsService getConnectionPointsService() {
        return new ConnectionPointsResource(resource("connectionpoints"));
    }
}
