package com.veldetia.mc.common.database;

import com.veldetia.mc.node.database.DataSourceFactory;

import java.util.logging.Logger;

/** The data source factory the adapter sets for a node, and closes when the node ends. */
public class DataSourceFactoryImpl extends DataSourceFactory {

    private static final Logger logger = Logger.getLogger(DataSourceFactoryImpl.class.getCanonicalName());

    /**
     * Only logs at FINE; this class holds nothing to release.
     */
    public void close() {
        logger.fine("Data source factory closed.");
    }
}
