/*
 * Fetches the host list as JSON through its resource factory and returns only each host's name, in
 * the order of the response.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.tools.rest.ElResourceFactory;
import com.veldetia.eventlink.services.HostDto;
import com.sun.jersey.api.client.GenericType;

import java.util.ArrayList;
import java.util.List;

/**
 * The host names the hosts resource lists.
 */
public class RestHostService implements HostService {

    /**
     * The anonymous subclass keeps the List<HostDto> type argument at runtime, which Jersey needs
     * to decode a generic list despite erasure.
     */
    private static final GenericType<List<HostDto>> HOST_LIST_TYPE = new GenericType<List<HostDto>>() {};

    private ElResourceFactory resourceFactory;

    public RestHostService(ElResourceFactory resourceFactory) {
        this.resourceFactory = resourceFactory;
    }

    @Override
    public List<String> getHosts() {
        List<String> hostNames = new ArrayList<String>();
        for (HostDto host : resourceFactory.forGetJson().get(HOST_LIST_TYPE)) {
            hostNames.add(host.getHost());
        }
        return hostNames;
    }
}
