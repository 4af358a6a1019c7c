/*
 * Declares the package operations of the tools: listing the installed apps, configurations and
 * libraries, exporting each kind of package either to one archive file or to a directory, and
 * importing a package file. Apps, configurations and libraries are picked for export by a uid with
 * a name and version. Nodes are picked by a node version id with the node name and its stream's
 * name and version. Stream exports are picked by a StreamVersionId with a name and version. Only
 * the import returns a result, a boolean; the exports return nothing.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.tools.maintenance.MissingDataResolver;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.ImportOptions;
import com.veldetia.eventlink.services.LibDto;

import java.io.File;
import java.util.List;

/**
 * Lists the installed packages, exports them to an archive or a directory and imports packages.
 */
public interface PackageService {

    public List<AppDto> getApps();

    public List<CfgDto> getCfgs();

    public List<LibDto> getLibs();

    public void exportAppToArchive(long uid, String name, String version, File file);

    public void exportAppToDirectory(long uid, String name, String version, File dir);

    public void exportCfgToArchive(long uid, String name, String version, File file);

    public void exportCfgToDirectory(long uid, String name, String version, File dir);

    public void exportLibToArchive(long uid, String name, String version, File file);

    public void exportLibToDirectory(long uid, String name, String version, File dir);

    public void exportNodeToArchive(Long nodeVersionId, String nodeName, String streamName, int streamVersion, File file);

    public void exportNodeToDirectory(Long nodeVersionId, String nodeName, String streamName, int streamVersion, File dir);

    /**
     * The same two flags, exportInstSpecificParams and exportMetadata, are taken by each of the
     * four stream and stream configuration exports and by none of the other exports.
     */
    public void exportStreamCfgToArchive(StreamVersionId streamVersionId, String name, int version, File file,
            boolean exportInstSpecificParams, boolean exportMetadata);

    public void exportStreamCfgToDirectory(StreamVersionId streamVersionId, String name, int version, File dir,
            boolean exportInstSpecificParams, boolean exportMetadata);

    public void exportStreamToArchive(StreamVersionId streamVersionId, String name, int version, File file,
            boolean exportInstSpecificParams, boolean exportMetadata);

    public void exportStreamToDirectory(StreamVersionId streamVersionId, String name, int version, File dir,
            boolean exportInstSpecificParams, boolean exportMetadata);

    /**
     * The resolver supplies the hosts, parameters and schedules the package leaves open.
     */
    public boolean importPackage(File file, ImportOptions options, MissingDataResolver resolver);
}
