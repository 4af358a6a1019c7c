package com.veldetia.eventlink.core.tools.services.lookup;

import java.io.File;

/**
 * Exports and imports the lookup parameters: companies, groups, screens and fields.
 */
public interface LookupCompaniesService {

    /**
     * The name of the written file.
     */
    public String exportLookupFile();

    /**
     * True when the import succeeded.
     */
    public boolean importLookupFile(File file);
}
