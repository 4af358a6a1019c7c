package com.veldetia.eventlink.core.tools.rest;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

/**
 * Filter which validates the response got from EL Server.
 * It is used for handling special situations and raising proper exceptions.
 */
public class ResponseValidatingFilter extends ClientFilter {
    /**
     * One validator per filter instance is shared by all responses that pass through it.
     */
    private ResponseValidator validator = new ResponseValidator();
    
    @Override
    public ClientResponse handle(ClientRequest cr)
            throws ClientHandlerException {
        // The request goes down the chain first; validation runs on the response and may throw in
        // place of returning it.
        ClientResponse response = getNext().handle(cr);
        validator.validateResponse(response);
        return response;
    }
}
