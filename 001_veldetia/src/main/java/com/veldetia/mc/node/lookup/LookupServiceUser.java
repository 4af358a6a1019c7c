package com.veldetia.mc.node.lookup;

import com.veldetia.mc.node.common.lookup.LookupServiceImpl;

/** A node that uses lookups. The adapter starts the service and reloads it every five minutes. */
public interface LookupServiceUser {

    /**
     * The adapter calls init and reloadAll on this service; the node only uses it.
     */
    void setLookupService(LookupServiceImpl lookupService);
}
