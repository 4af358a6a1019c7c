package com.veldetia.eventlink.core.tools.tools;

import com.veldetia.eventlink.core.tools.rest.AbstractResourceFactory;
import com.veldetia.eventlink.core.tools.rest.ElResourceFactory;
import com.veldetia.eventlink.core.tools.rest.ResponseValidatingFilter;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.URI;

/**
 * Resources that authenticate with the module id and its API key in two request headers, and whose
 * responses pass the ResponseValidatingFilter.
 */
public class ApiKeyAuthResourceFactory extends AbstractResourceFactory implements ElResourceFactory {

    public static final String MODULE_ID_HEADER = "X-EventLink-Module-Id";
    public static final String API_KEY_HEADER = "X-EventLink-Api-Key";

    /**
     * Fixed at construction, so every request from this factory carries the same id and key.
     */
    private final ModuleId moduleId;
    private final String apiKey;

    /**
     * baseUri goes to the superclass; the module id and key are kept for the header filter.
     */
    public ApiKeyAuthResourceFactory(URI baseUri, ModuleId moduleId, String apiKey) {
        super(baseUri);
        this.moduleId = moduleId;
        this.apiKey = apiKey;
    }

    @Override
    protected void prepareFilters(WebResource resource) {
        // The last filter added is the first to see the request, so the headers are set before
        // the validating filter passes the request on.
        resource.addFilter(new ResponseValidatingFilter());
        resource.addFilter(new ClientFilter() {
            @Override
            public ClientResponse handle(ClientRequest request) throws ClientHandlerException {
                // putSingle replaces any value already set, so a request passing through this
                // filter again still carries one id and one key.
                request.getHeaders().putSingle(MODULE_ID_HEADER, moduleId.getValue());
                request.getHeaders().putSingle(API_KEY_HEADER, apiKey);
                return getNext().handle(request);
            }
        });
    }
}
