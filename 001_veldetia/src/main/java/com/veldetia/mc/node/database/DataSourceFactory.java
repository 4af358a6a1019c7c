package com.veldetia.mc.node.database;

/** The node's data source factory. The adapter sets the instance before the node starts. */
public abstract class DataSourceFactory {

    /**
     * Static, so one factory per class loader; null until setInstance is called.
     */
    private static DataSourceFactory instance;

    public static void setInstance(final DataSourceFactory factory) {
        instance = factory;
    }

    public static DataSourceFactory getInstance() {
        return instance;
    }
}
