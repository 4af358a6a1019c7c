/*
 * Loads each schema's bytes from a resource of the same name on this class's class loader,
 * reporting read failures as a package error that names the file.
 */
package com.veldetia.eventlink.core.tools.packages.xml;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Reads schema files from classpath.
 */
public class ClasspathSchemaFactory extends AbstractSchemaFactory {

    @Override
    protected byte[] getFileContents(String fileName) {
        try {
            return IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream(fileName));
        } catch (IOException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60001", fileName));
        }
    }

}
