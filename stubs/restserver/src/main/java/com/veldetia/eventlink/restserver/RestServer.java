/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository), for the system tools in REST mode: it serves the requests of the tools' REST
 * clients on the EventLink database of nodemanager.properties, through the same database services
 * the tools use in direct database mode.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.tools.dblib.DaoFactory;
import com.veldetia.eventlink.core.tools.install.DatabaseParameters;
import com.veldetia.eventlink.core.tools.misc.Environment;
import com.veldetia.eventlink.core.tools.misc.EnvironmentException;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.tools.ApiKeyAuthResourceFactory;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Serves the REST API at the url of the system tools' rc file section (system_tools), for the
 * module id the tools send (system_tools) and the API key of that section, AES-decrypted as the
 * tools read it. A request with another module id or key is refused with 401.
 */
public class RestServer {

    /** The media type of the API's requests and answers. */
    public static final String JSON = "application/vnd.veldetia.eventlink-v1+json";

    /**
     * Reads $RCFILE and nodemanager.properties under $EVENTLINK_HOME as the tools do, and serves
     * until the process is stopped.
     */
    public static void main(String[] args) {
        Environment.setFactory(new Environment.EventLinkEnvironmentFactory());
        try {
            Settings.init();
            Messages.loadMessages(Settings.getEventlinkHome() + "/internal/messages");
            // Creates the DB.poolID pool of the database services.
            if (!new DatabaseParameters().loadParameters()) {
                System.out.println("No database in nodemanager.properties (nm.dbhost is empty).");
                System.exit(1);
            }
            start(URI.create(Settings.getUrl()), Settings.getRestModuleId(), Settings.getRestApiKey());
            System.out.println("EventLink REST server stand-in listening at " + Settings.getUrl());
        } catch (InitException | ToolException | EnvironmentException | IOException | IllegalArgumentException e) {
            System.out.println(e);
            System.exit(1);
        }
    }

    /**
     * Starts serving the API at the address of url, on the host and port it names; the DB.poolID
     * pool must exist.
     */
    public static HttpServer start(URI url, String moduleId, String apiKey) throws IOException {
        // The package installers write file contents through the BLOB factory of the database
        // product, as the tools choose it in database mode.
        if (DB.dbVendor == DB.POSTGRES) {
            DaoFactory.setInstance(new DaoFactory.PostgresDaoFactory());
        } else if (DB.dbVendor == DB.DB2) {
            DaoFactory.setInstance(new DaoFactory.DB2DaoFactory());
        }
        DefaultResourceConfig config = new DefaultResourceConfig(Validation.class, StreamsApi.class,
                StreamVersionsApi.class, OrdersApi.class, PackagesApi.class, HostsApi.class, NodeConfigApi.class,
                ConnectionPointsApi.class, ApiError.Mapper.class, ApiError.RefusalMapper.class,
                ApiError.DatabaseRefusalMapper.class);
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        config.getContainerRequestFilters().add(new ApiKeyCheck(moduleId, apiKey));
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath().isEmpty() ? "/" : url.getPath(),
                ContainerFactory.createContainer(HttpHandler.class, config));
        server.start();
        return server;
    }

    /**
     * GET /validate: the tools' check of the url and the API key at their start.
     */
    @Path("validate")
    public static class Validation {

        @GET
        public Response validate() {
            return Response.ok().build();
        }
    }

    /**
     * Refuses a request whose module id or API key header differs from the server's.
     */
    static class ApiKeyCheck implements ContainerRequestFilter {

        private final String moduleId;
        private final String apiKey;

        ApiKeyCheck(String moduleId, String apiKey) {
            this.moduleId = moduleId;
            this.apiKey = apiKey;
        }

        @Override
        public ContainerRequest filter(ContainerRequest request) {
            if (!moduleId.equals(request.getHeaderValue(ApiKeyAuthResourceFactory.MODULE_ID_HEADER))
                    || !apiKey.equals(request.getHeaderValue(ApiKeyAuthResourceFactory.API_KEY_HEADER))) {
                throw new WebApplicationException(Response.Status.UNAUTHORIZED);
            }
            return request;
        }
    }
}
