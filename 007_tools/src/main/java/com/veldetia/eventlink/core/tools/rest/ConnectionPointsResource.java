/*
 * Implements the connection points service over REST through a shared resource factory. Both
 * exports build the same query from the optional ids and reuse the download and unpack helpers of
 * PackagesResource, differing only in whether the archive is kept or unpacked. Import makes sure
 * it has an archive, wrapping a directory's XML file into a temporary one, posts it with the
 * replace and ignore flags and returns the server's response.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.packages.ArchiveHandler;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.services.network_model.ConnPointResponseDto;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.ws.rs.core.MediaType;

/**
 * Connection points through the REST resource "connectionpoints": an export is answered with the
 * archive of connection_points.xml (unpacked here for an export to a directory); an import posts
 * the archive, a directory as an archive of its connection_points.xml, as a multipart form.
 */
public class ConnectionPointsResource implements ConnectionPointsService {

    /**
     * File name looked for inside a directory given to import; it is placed at the archive root.
     */
    private static final String XML = "connection_points.xml";

    private ElResourceFactory resourceFactory;

    public ConnectionPointsResource(ElResourceFactory resourceFactory) {
        this.resourceFactory = resourceFactory;
    }

    @Override
    public void exportConnectionPointsToArchive(Long streamVersionId, Long nodeVersionId, File file) {
        PackagesResource.download(resourceFactory, "export", filter(streamVersionId, nodeVersionId), file);
    }

    @Override
    public void exportConnectionPointsToDirectory(Long streamVersionId, Long nodeVersionId, File dir) {
        PackagesResource.unpack(resourceFactory, "export", filter(streamVersionId, nodeVersionId), dir);
    }

    @Override
    public ConnPointResponseDto importConnectionPoints(File file, boolean replace, boolean ignore) {
        File archive = file;
        try {
            // Anything that is not a regular file is treated as a directory holding
            // connection_points.xml, which is packed into a temporary .el archive.
            if (!file.isFile()) {
                archive = File.createTempFile("el_connection_points", ".el");
                new ArchiveHandler().archive(Collections.<PackageElement>singletonList(
                        new PackageFile(XML, "./", file.getAbsolutePath(), null, null, null, null)), archive);
            }
            // Both flags travel as the strings true or false, next to the archive in a part named
            // file.
            FormDataMultiPart form = new FormDataMultiPart();
            form.field("replace", String.valueOf(replace));
            form.field("ignore", String.valueOf(ignore));
            form.bodyPart(new FileDataBodyPart("file", archive, MediaType.APPLICATION_OCTET_STREAM_TYPE));
            return resourceFactory.forPostForm("import").post(ConnPointResponseDto.class, form);
        } catch (IOException e) {
            // Only I/O failures, such as creating or packing the temporary archive, are turned
            // into a SYSTEMTOOLS60019 package failure naming the given path.
            throw new PackageException(new ELMessage("SYSTEMTOOLS60019", file.getPath(), e.getMessage()));
        } finally {
            // The temporary archive is deleted whether or not the post succeeds; a regular file
            // the caller passed is kept, since archive then still refers to it.
            if (archive != file) {
                archive.delete();
            }
        }
    }

    /**
     * The node version, else the stream version whose connection points are exported; all without
     * either.
     */
    private static MultivaluedMapImpl filter(Long streamVersionId, Long nodeVersionId) {
        // Each id is sent only when non-null, so passing both sends both parameters and passing
        // neither sends an empty query.
        MultivaluedMapImpl query = new MultivaluedMapImpl();
        if (streamVersionId != null) {
            query.putSingle("streamVersionId", streamVersionId.toString());
        }
        if (nodeVersionId != null) {
            query.putSingle("nodeVersionId", nodeVersionId.toString());
        }
        return query;
    }
}
