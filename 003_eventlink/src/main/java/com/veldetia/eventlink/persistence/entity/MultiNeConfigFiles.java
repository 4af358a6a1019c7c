/*
 * Plain holder, not a persistence entity, that groups four File objects for a multi-NE node's
 * configuration. They are set once in the constructor and read back through getters, with no
 * setters.
 */
package com.veldetia.eventlink.persistence.entity;

/**
 * A container for configuration files of multi-NE Node
 */
public class MultiNeConfigFiles {
    private File params;
    private File xslt;
    private File descriptions;
    private File customDescriptions;


    /**
     * Accepts any argument as given, including null, with no checks.
     */
    public MultiNeConfigFiles(File params, File xslt, File descriptions, File customDescriptions) {
        super();
        this.params = params;
        this.xslt = xslt;
        this.descriptions = descriptions;
        this.customDescriptions = customDescriptions;
    }

    public File getParams() {
        return params;
    }
    public File getXslt() {
        return xslt;
    }
    public File getDescriptions() {
        return descriptions;
    }
    public File getCustomDescriptions() {
        return customDescriptions;
    }
}
