/*
 * Implements the package service over REST through a shared resource factory. The listing methods
 * read JSON lists typed by the GenericType constants. Each export builds a server path from the
 * package kind and its id and ends in download, which copies the answered archive to a file, or in
 * unpack, which downloads to a temporary file and extracts it. Import posts the archive, and when
 * the server asks for missing data it posts a second time with the answers that a
 * MissingDataResolver collects.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.maintenance.MissingDataResolver;
import com.veldetia.eventlink.core.tools.maintenance.RestDataHandler;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.ImportOptions;
import com.veldetia.eventlink.services.LibDto;
import com.veldetia.eventlink.services.ResponseDto;
import com.veldetia.eventlink.services.ServiceConstants;
import com.veldetia.eventlink.services.UserInputDto;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * Packages through the REST resource "packages": the lists of installed applications,
 * configurations and libraries, the exports, which the server answers with the package archive
 * (unpacked here for an export to a directory), and the import, posted as a multipart form.
 */
public class PackagesResource implements PackageService {

    /**
     * The anonymous subclasses keep the generic element type at runtime, so Jersey can read the
     * JSON into a List of the right DTO.
     */
    private static final GenericType<List<AppDto>> APP_LIST_TYPE = new GenericType<List<AppDto>>() {};
    private static final GenericType<List<CfgDto>> CFG_LIST_TYPE = new GenericType<List<CfgDto>>() {};
    private static final GenericType<List<LibDto>> LIB_LIST_TYPE = new GenericType<List<LibDto>>() {};

    private ElResourceFactory resourceFactory;

    public PackagesResource(ElResourceFactory resourceFactory) {
        this.resourceFactory = resourceFactory;
    }

    @Override
    public List<AppDto> getApps() {
        // Each list comes from its own path, app, cfg or lib, and is returned as the server sends
        // it.
        return resourceFactory.forGetJson("app").get(APP_LIST_TYPE);
    }

    @Override
    public List<CfgDto> getCfgs() {
        return resourceFactory.forGetJson("cfg").get(CFG_LIST_TYPE);
    }

    @Override
    public List<LibDto> getLibs() {
        return resourceFactory.forGetJson("lib").get(LIB_LIST_TYPE);
    }

    @Override
    public void exportAppToArchive(long uid, String name, String version, File file) {
        // Single-package exports send no query parameters; the uid alone forms the path, so uid 42
        // gives app/42/export.
        download(resourceFactory, "app/" + uid + "/export", new MultivaluedMapImpl(), file);
    }

    @Override
    public void exportAppToDirectory(long uid, String name, String version, File dir) {
        unpack(resourceFactory, "app/" + uid + "/export", new MultivaluedMapImpl(), dir);
    }

    @Override
    public void exportCfgToArchive(long uid, String name, String version, File file) {
        download(resourceFactory, "cfg/" + uid + "/export", new MultivaluedMapImpl(), file);
    }

    @Override
    public void exportCfgToDirectory(long uid, String name, String version, File dir) {
        unpack(resourceFactory, "cfg/" + uid + "/export", new MultivaluedMapImpl(), dir);
    }

    @Override
    public void exportLibToArchive(long uid, String name, String version, File file) {
        download(resourceFactory, "lib/" + uid + "/export", new MultivaluedMapImpl(), file);
    }

    @Override
    public void exportLibToDirectory(long uid, String name, String version, File dir) {
        unpack(resourceFactory, "lib/" + uid + "/export", new MultivaluedMapImpl(), dir);
    }

    @Override
    public void exportNodeToArchive(Long nodeVersionId, String nodeName, String streamName, int streamVersion, File file) {
        // Nodes are addressed by their node version id, giving node/<id>/export.
        download(resourceFactory, "node/" + nodeVersionId + "/export", new MultivaluedMapImpl(), file);
    }

    @Override
    public void exportNodeToDirectory(Long nodeVersionId, String nodeName, String streamName, int streamVersion, File dir) {
        unpack(resourceFactory, "node/" + nodeVersionId + "/export", new MultivaluedMapImpl(), dir);
    }

    @Override
    public void exportStreamCfgToArchive(StreamVersionId streamVersionId, String name, int version, File file,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        // Both stream exports share one path; the package type, STREAM_PACKAGE_CFG here and
        // STREAM_PACKAGE_FULL for the full stream, decides what the server packs.
        download(resourceFactory, "stream/" + streamVersionId.getValue() + "/export",
                streamOptions(ServiceConstants.STREAM_PACKAGE_CFG, exportInstSpecificParams, exportMetadata), file);
    }

    @Override
    public void exportStreamCfgToDirectory(StreamVersionId streamVersionId, String name, int version, File dir,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        unpack(resourceFactory, "stream/" + streamVersionId.getValue() + "/export",
                streamOptions(ServiceConstants.STREAM_PACKAGE_CFG, exportInstSpecificParams, exportMetadata), dir);
    }

    @Override
    public void exportStreamToArchive(StreamVersionId streamVersionId, String name, int version, File file,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        download(resourceFactory, "stream/" + streamVersionId.getValue() + "/export",
                streamOptions(ServiceConstants.STREAM_PACKAGE_FULL, exportInstSpecificParams, exportMetadata), file);
    }

    @Override
    public void exportStreamToDirectory(StreamVersionId streamVersionId, String name, int version, File dir,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        unpack(resourceFactory, "stream/" + streamVersionId.getValue() + "/export",
                streamOptions(ServiceConstants.STREAM_PACKAGE_FULL, exportInstSpecificParams, exportMetadata), dir);
    }

    /**
     * A package directory is sent as an archive of it (a missing one fails as in database mode). When the server answers with the data the
     * package leaves open, the resolver settles it against the server's old values and the
     * package is posted again with the answers.
     */
    @Override
    public boolean importPackage(File file, ImportOptions options, MissingDataResolver resolver) {
        // A directory is packed into a temporary archive; a regular file is sent as it is.
        File archive = file.isFile() ? file : ELPackage.createTmpFile(file);
        try {
            // The first post carries no user input.
            ResponseDto response = post(archive, options, null);
            // An empty list of required data means the first post completed the import.
            if (!response.getRequiredData().isEmpty()) {
                // The handler is built from the server's response and given to the resolver; once
                // resolve returns, getInput supplies the answers for the second post.
                RestDataHandler handler = new RestDataHandler(response);
                resolver.setHandler(handler);
                resolver.resolve();
                // The response to the second post is not inspected, so at most two posts are made.
                post(archive, options, handler.getInput());
            }
        } finally {
            // Only a temporary archive is deleted; a file the caller passed stays.
            if (archive != file) {
                archive.delete();
            }
        }
        // Failures surface as exceptions from the calls above, so a normal return is always true.
        return true;
    }

    private ResponseDto post(File archive, ImportOptions options, UserInputDto input) {
        FormDataMultiPart form = new FormDataMultiPart();
        // Both options are sent as the strings true or false.
        form.field("replacePackage", String.valueOf(options.isReplacePackage()));
        form.field("importScalability", String.valueOf(options.isImportScalability()));
        // User input is added as a JSON part with the vendor media type, which happens only on the
        // second post.
        if (input != null) {
            form.field("userInput", input, MediaType.valueOf("application/vnd.veldetia.eventlink-v1+json"));
        }
        form.bodyPart(new FileDataBodyPart("file", archive, MediaType.APPLICATION_OCTET_STREAM_TYPE));
        return resourceFactory.forPostForm("import").post(ResponseDto.class, form);
    }

    private static MultivaluedMapImpl streamOptions(String type, boolean exportInstSpecificParams, boolean exportMetadata) {
        MultivaluedMapImpl query = new MultivaluedMapImpl();
        // All three parameters are always sent, the two flags as true or false.
        query.putSingle(ServiceConstants.STREAM_PACKAGE_TYPE, type);
        query.putSingle(ServiceConstants.EXPORT_INST_SPECIFIC_PARAMS, String.valueOf(exportInstSpecificParams));
        query.putSingle(ServiceConstants.EXPORT_STREAM_METADATA, String.valueOf(exportMetadata));
        return query;
    }

    /**
     * Writes the archive the server answers to the file.
     */
    static void download(ElResourceFactory resourceFactory, String path, MultivaluedMapImpl query, File file) {
        // try-with-resources closes the response stream even when the copy fails.
        try (InputStream archive = resourceFactory.forGetFile(path, query).get(InputStream.class)) {
            // REPLACE_EXISTING overwrites an existing target; without it Files.copy would throw
            // FileAlreadyExistsException.
            Files.copy(archive, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // I/O failures become SYSTEMTOOLS60019 with the target path and the cause's message.
            throw new PackageException(new ELMessage("SYSTEMTOOLS60019", file.getPath(), e.getMessage()));
        }
    }

    /**
     * Unpacks the archive the server answers into the directory.
     */
    static void unpack(ElResourceFactory resourceFactory, String path, MultivaluedMapImpl query, File dir) {
        File archive = null;
        try {
            // The archive lands in the system temporary directory and is removed in finally, after
            // extraction or on failure.
            archive = File.createTempFile("el_export", ".el");
            download(resourceFactory, path, query, archive);
            // Creates the directory and any missing parents; an existing directory is left as it
            // is.
            dir.mkdirs();
            ELPackage.extract(archive, dir);
        } catch (IOException e) {
            // The error names the target directory, not the temporary archive.
            throw new PackageException(new ELMessage("SYSTEMTOOLS60019", dir.getPath(), e.getMessage()));
        } finally {
            // archive is still null when createTempFile itself failed, so there is nothing to
            // delete.
            if (archive != null) {
                archive.delete();
            }
        }
    }
}
