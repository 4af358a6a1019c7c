/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the connection point export and import of rest.ConnectionPointsResource of the
 * tools, done by the tools' DbConnectionPointsService.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.core.tools.services.DbConnectionPointsService;
import com.veldetia.eventlink.services.network_model.ConnPointResponseDto;
import com.sun.jersey.multipart.FormDataParam;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("connectionpoints")
@Produces(RestServer.JSON)
public class ConnectionPointsApi {

    /**
     * GET /connectionpoints/export[?streamVersionId=|nodeVersionId=]: the archive of the
     * connection points of the node version, else of the stream version, else of all.
     */
    @GET
    @Path("export")
    @Produces(PackagesApi.ARCHIVE)
    public byte[] exportConnectionPoints(@QueryParam("streamVersionId") Long streamVersionId,
            @QueryParam("nodeVersionId") Long nodeVersionId) throws Exception {
        File archive = File.createTempFile("el_export", ".el");
        try {
            new DbConnectionPointsService().exportConnectionPointsToArchive(streamVersionId, nodeVersionId, archive);
            return Files.readAllBytes(archive.toPath());
        } finally {
            archive.delete();
        }
    }

    /**
     * POST /connectionpoints/import, a multipart form of the archive (file), replace and ignore:
     * the ids imported and the ids that were there already.
     */
    @POST
    @Path("import")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public ConnPointResponseDto importConnectionPoints(@FormDataParam("file") InputStream upload,
            @FormDataParam("replace") boolean replace, @FormDataParam("ignore") boolean ignore) throws Exception {
        File file = File.createTempFile("el_import", ".el");
        try {
            Files.copy(upload, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new DbConnectionPointsService().importConnectionPoints(file, replace, ignore);
        } finally {
            file.delete();
        }
    }
}
