package com.veldetia.eventlink.core.tools.packages.xml;

import org.xml.sax.InputSource;

/**
 * Supplier of XSD schema InputSources for package files.
 */
public interface SchemaFactory {

    /**
     * Each getter supplies the XSD for one package kind.
     */
    InputSource getCfgSchema();

    InputSource getAppSchema();

    InputSource getLibSchema();

    InputSource getStreamSchema();

}
