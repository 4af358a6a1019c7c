package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.services.network_model.ConnPointResponseDto;

import java.io.File;

/**
 * Exports and imports connection points; with both ids null the export takes all of them.
 */
public interface ConnectionPointsService {

    /**
     * Either id may be null; the archive export writes the file, the directory export unpacks into
     * the directory.
     */
    public void exportConnectionPointsToArchive(Long streamVersionId, Long nodeVersionId, File file);

    public void exportConnectionPointsToDirectory(Long streamVersionId, Long nodeVersionId, File dir);

    /**
     * replace and ignore are passed to the import as given.
     */
    public ConnPointResponseDto importConnectionPoints(File file, boolean replace, boolean ignore);
}
