package com.veldetia.eventlink.core.tools.services;

import java.util.List;

/**
 * Lists the names of the hosts.
 */
public interface HostService {

    /**
     * RestHostService keeps the order in which the hosts resource lists them.
     */
    public List<String> getHosts();
}
