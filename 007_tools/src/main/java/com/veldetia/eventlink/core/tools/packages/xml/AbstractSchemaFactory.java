/*
 * Supplies the four package schemas as SAX input sources. Each getter names a fixed .xsd file, and
 * the shared helper wraps the bytes a subclass returns for that name in an in-memory stream, so
 * subclasses only decide where the bytes come from.
 */
package com.veldetia.eventlink.core.tools.packages.xml;

import java.io.ByteArrayInputStream;

import org.xml.sax.InputSource;

/**
 * Template method abstract base class for acquiring schema inputSources.
 */
public abstract class AbstractSchemaFactory implements SchemaFactory {

    /**
     * {@inheritDoc}.
     */
    @Override
    public InputSource getCfgSchema() {
        return getInputSource("cfg.xsd");
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public InputSource getAppSchema() {
        return getInputSource("app.xsd");
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public InputSource getLibSchema() {
        return getInputSource("lib.xsd");
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public InputSource getStreamSchema() {
        return getInputSource("stream.xsd");
    }

    private InputSource getInputSource(String fileName) {
        byte[] fileContents = getFileContents(fileName);
        return new InputSource(new ByteArrayInputStream(fileContents));
    }

    /**
     * Subclasses return the bytes for a name such as cfg.xsd.
     */
    protected abstract byte[] getFileContents(String fileName);

}
