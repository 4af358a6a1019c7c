package com.veldetia.mc.node.common.lookup;

import java.util.logging.Logger;

/**
 * The lookups of a LookupServiceUser node. The adapter calls init() once before the node starts
 * and reloadAll() every five minutes after.
 */
public class LookupServiceImpl {

    private static final Logger logger = Logger.getLogger(LookupServiceImpl.class.getCanonicalName());

    /**
     * Called once before the node starts; here it only logs at FINE.
     */
    public void init() {
        logger.fine("Lookup service started.");
    }

    /**
     * Called every five minutes; here it only logs at FINE and reloads nothing.
     */
    public void reloadAll() {
        logger.fine("Lookups reloaded.");
    }
}
