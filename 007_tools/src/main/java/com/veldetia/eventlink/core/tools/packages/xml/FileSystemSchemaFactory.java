/*
 * Reads each schema from a file of the same name in one directory, which is checked at
 * construction to exist and be a directory.
 */
package com.veldetia.eventlink.core.tools.packages.xml;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Reads schema files from a directory in the file system.
 */
public class FileSystemSchemaFactory extends AbstractSchemaFactory {

    private File schemaDirectory;

    /**
     * Rejects a missing path or a plain file at once, so a bad directory is reported before any
     * schema is read.
     */
    public FileSystemSchemaFactory(File schemaDirectory) {
        this.schemaDirectory = schemaDirectory;
        if (!schemaDirectory.exists()) {
            throw new IllegalArgumentException("Directory does not exist " + schemaDirectory);
        }
        if (!schemaDirectory.isDirectory()) {
            throw new IllegalArgumentException("Path " + schemaDirectory + " is not a directory.");
        }
    }

    @Override
    protected byte[] getFileContents(String fileName) {
        File file = new File(schemaDirectory, fileName);
        try {
            return FileUtils.readFileToByteArray(file);
        } catch (FileNotFoundException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60000", file.getAbsolutePath()));
        } catch (IOException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60001", file.getAbsolutePath()));
        }
    }

}
