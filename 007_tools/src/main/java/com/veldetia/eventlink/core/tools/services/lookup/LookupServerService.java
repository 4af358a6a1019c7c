package com.veldetia.eventlink.core.tools.services.lookup;

import java.io.File;

/**
 * Exports and imports the lookup servers and their table registry.
 */
public interface LookupServerService {

    /**
     * The name of the written file, or "" when there was nothing to export.
     */
    public String exportLookupServerConfigurations();

    /**
     * Takes a file to read, unlike the export, which writes one and returns its name.
     */
    public boolean importLookupServerConfig(File file);
}
