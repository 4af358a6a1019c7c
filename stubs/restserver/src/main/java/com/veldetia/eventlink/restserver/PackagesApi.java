/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the package lists, exports and import of rest.PackagesResource and the unused
 * packages of common.RestCleanupService of the tools, done by the tools' database services
 * (DbPackageService, DbCleanupService).
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.ParamFlags;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.misc.ELRuntimeException;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.DbCleanupService;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.core.tools.maintenance.DataHandler;
import com.veldetia.eventlink.core.tools.maintenance.MissingDataResolver;
import com.veldetia.eventlink.core.tools.services.DbPackageService;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.ErrorCode;
import com.veldetia.eventlink.services.ImportOptions;
import com.veldetia.eventlink.services.LibDto;
import com.veldetia.eventlink.services.ResponseDto;
import com.veldetia.eventlink.services.ResponseDto.DataPair;
import com.veldetia.eventlink.services.ResponseDto.DataType;
import com.veldetia.eventlink.services.ServiceConstants;
import com.veldetia.eventlink.services.UserInputDto;
import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataParam;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("packages")
@Produces(RestServer.JSON)
public class PackagesApi {

    /** The error codes of the import refusals that name a package, by the key of their message. */
    private static final Map<String, ErrorCode> REFUSALS = new HashMap<String, ErrorCode>();

    static {
        REFUSALS.put("SYSTEMTOOLS58025", ErrorCode.VERSION_ALREADY_IN_DB);
        REFUSALS.put("SYSTEMTOOLS58014", ErrorCode.APPLICATION_MISSING);
        REFUSALS.put("SYSTEMTOOLS58015", ErrorCode.CONFIGURATION_MISSING);
        REFUSALS.put("SYSTEMTOOLS58026", ErrorCode.LIBRARY_MISSING);
    }

    /** The media type of an exported package archive. */
    static final String ARCHIVE = "application/vnd.veldetia.eventlink-v1+octet-stream";

    @GET
    @Path("app")
    public List<AppDto> getApps() {
        return new DbPackageService().getApps();
    }

    @GET
    @Path("cfg")
    public List<CfgDto> getCfgs() {
        return new DbPackageService().getCfgs();
    }

    @GET
    @Path("lib")
    public List<LibDto> getLibs() {
        return new DbPackageService().getLibs();
    }

    /**
     * GET /packages/{app,cfg,lib}/{uid}/export: the archive of the package with that version id.
     */
    @GET
    @Path("{type: app|cfg|lib}/{uid}/export")
    @Produces(ARCHIVE)
    public byte[] exportPackage(@PathParam("type") String type, @PathParam("uid") long uid) throws Exception {
        DbPackageService service = new DbPackageService();
        File archive = File.createTempFile("el_export", ".el");
        try {
            if (type.equals("app")) {
                for (AppDto app : service.getApps()) {
                    if (app.getUid() == uid) {
                        service.exportAppToArchive(uid, app.getName(), app.getVersion(), archive);
                        return Files.readAllBytes(archive.toPath());
                    }
                }
            } else if (type.equals("cfg")) {
                for (CfgDto cfg : service.getCfgs()) {
                    if (cfg.getUid() == uid) {
                        service.exportCfgToArchive(uid, cfg.getName(), cfg.getVersion(), archive);
                        return Files.readAllBytes(archive.toPath());
                    }
                }
            } else {
                for (LibDto lib : service.getLibs()) {
                    if (lib.getUid() == uid) {
                        service.exportLibToArchive(uid, lib.getName(), lib.getVersion(), archive);
                        return Files.readAllBytes(archive.toPath());
                    }
                }
            }
            throw new ApiError(ErrorCode.INVALID_DATA).with("message", "No " + type + " package with id " + uid + ".");
        } finally {
            archive.delete();
        }
    }

    /**
     * GET /packages/node/{nodeVersionId}/export: the archive of the node's packages.
     */
    @GET
    @Path("node/{nodeVersionId}/export")
    @Produces(ARCHIVE)
    public byte[] exportNode(@PathParam("nodeVersionId") long nodeVersionId) throws Exception {
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID);
                PreparedStatement select = conn.prepareStatement("select streamversionid, name from el_nodes where nodeversionid = ?")) {
            select.setLong(1, nodeVersionId);
            ResultSet node = select.executeQuery();
            DBStream stream = node.next() ? new DBStreamLoader().getStream(node.getInt(1)) : null;
            if (stream == null) {
                throw new ApiError(ErrorCode.NODE_VERSION_NOT_FOUND).with("nodeVersionId", nodeVersionId);
            }
            File archive = File.createTempFile("el_export", ".el");
            try {
                new DbPackageService().exportNodeToArchive(nodeVersionId, node.getString(2), stream.name, stream.version, archive);
                return Files.readAllBytes(archive.toPath());
            } finally {
                archive.delete();
            }
        }
    }

    /**
     * GET /packages/stream/{streamVersionId}/export: the archive of the stream version, with the
     * packages of its nodes (streamPackageType full) or without them (cfg).
     */
    @GET
    @Path("stream/{streamVersionId}/export")
    @Produces(ARCHIVE)
    public byte[] exportStream(@PathParam("streamVersionId") int streamVersionId,
            @QueryParam(ServiceConstants.STREAM_PACKAGE_TYPE) String type,
            @QueryParam(ServiceConstants.EXPORT_INST_SPECIFIC_PARAMS) boolean exportInstSpecificParams,
            @QueryParam(ServiceConstants.EXPORT_STREAM_METADATA) boolean exportMetadata) throws Exception {
        DBStream stream = new DBStreamLoader().getStream(streamVersionId);
        if (stream == null) {
            throw new ApiError(ErrorCode.STREAM_VERSION_ID_NOT_FOUND).with("streamVersionId", streamVersionId);
        }
        StreamVersionId id = new StreamVersionId((long) streamVersionId);
        File archive = File.createTempFile("el_export", ".el");
        try {
            if (ServiceConstants.STREAM_PACKAGE_CFG.equals(type)) {
                new DbPackageService().exportStreamCfgToArchive(id, stream.name, stream.version, archive,
                        exportInstSpecificParams, exportMetadata);
            } else {
                new DbPackageService().exportStreamToArchive(id, stream.name, stream.version, archive,
                        exportInstSpecificParams, exportMetadata);
            }
            return Files.readAllBytes(archive.toPath());
        } finally {
            archive.delete();
        }
    }

    /**
     * POST /packages/import, a multipart form of the package archive (file), replacePackage,
     * importScalability and, in the second round, the user's answers (userInput). Without answers,
     * a package that leaves data open is not imported: the answer lists what is required with the
     * installed (old) values. Otherwise the package is imported, and the answer requires nothing.
     */
    @POST
    @Path("import")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public ResponseDto importPackage(@FormDataParam("file") InputStream upload,
            @FormDataParam("replacePackage") boolean replace, @FormDataParam("importScalability") boolean scalability,
            @FormDataParam("userInput") FormDataBodyPart userInput) throws Exception {
        File file = File.createTempFile("el_import", ".el");
        ServerResolver resolver = new ServerResolver(userInput == null ? null : userInput.getValueAs(UserInputDto.class));
        try {
            Files.copy(upload, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            new DbPackageService().importPackage(file, new ImportOptions(replace, scalability), resolver);
        } catch (DataRequired e) {
            // not imported: the client answers
        } catch (AlreadyInstalledException e) {
            throw refusal(e);
        } catch (PackageException e) {
            throw refusal(e);
        } finally {
            file.delete();
        }
        return resolver.response;
    }

    /**
     * An installed version, or a missing package that the import needs, is answered with its code
     * and the package name and version of the message (from which the tools give database mode's
     * message again); any other refusal as an invalid package with the messages.
     */
    private static ApiError refusal(ELRuntimeException e) {
        ErrorCode code = REFUSALS.get(e.getMsg().key);
        if (code == null) {
            return new ApiError(ErrorCode.INVALID_EL_PACKAGE).with("message", e.toString().trim());
        }
        try {
            Object[] pkg = new MessageFormat(Messages.getMessage(e.getMsg().key)).parse(e.getMsg().text);
            return new ApiError(code).with("name", pkg[0]).with("version", pkg[1]);
        } catch (ParseException unparsed) {
            return new ApiError(ErrorCode.INVALID_EL_PACKAGE).with("message", e.toString().trim());
        }
    }

    /**
     * GET /packages/{app,cfg,lib}/unused: the versions that no node and no work node uses.
     */
    @GET
    @Path("app/unused")
    public List<AppDto> getUnusedApps() throws Exception {
        return new DbCleanupService().getUnusedApps();
    }

    @GET
    @Path("cfg/unused")
    public List<CfgDto> getUnusedCfgs() throws Exception {
        return new DbCleanupService().getUnusedCfgs();
    }

    @GET
    @Path("lib/unused")
    public List<LibDto> getUnusedLibs() throws Exception {
        return new DbCleanupService().getUnusedLibs();
    }

    /**
     * DELETE /packages/{app,cfg,lib}/{uid}: deletes the package version if it is unused.
     */
    @DELETE
    @Path("{type: app|cfg|lib}/{uid}")
    public void deleteUnused(@PathParam("type") String type, @PathParam("uid") long uid) throws Exception {
        List<String> id = Collections.singletonList(Long.toString(uid));
        List<String> none = Collections.emptyList();
        new DbCleanupService().deleteUnusedPackages(type.equals("lib") ? id : none, type.equals("app") ? id : none,
                type.equals("cfg") ? id : none);
    }

    /**
     * Thrown by the resolver to stop an import whose open data the client must answer first.
     */
    private static class DataRequired extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Without answers, collects the data the database handler requires into the response and
     * stops the import; with them, hands each supplied answer to the handler.
     */
    private static class ServerResolver implements MissingDataResolver {

        private final UserInputDto input;
        private final ResponseDto response = new ResponseDto();
        private DataHandler handler;

        ServerResolver(UserInputDto input) {
            this.input = input;
        }

        @Override
        public void setHandler(DataHandler handler) {
            this.handler = handler;
        }

        @Override
        public DataHandler getHandler() {
            return handler;
        }

        @Override
        public void resolve() {
            if (input == null) {
                for (DataType type : DataType.values()) {
                    if (handler.isRequired(type)) {
                        response.getRequiredData().add(type);
                    }
                }
                if (!response.getRequiredData().isEmpty()) {
                    // The handler's old parameters carry their name and value only: no flags.
                    for (List<DataPair<NodeParam, String>> params : handler.getOldNodeParameters().values()) {
                        for (DataPair<NodeParam, String> param : params) {
                            param.getOld().setParameterFlags(ParamFlags.NONE);
                        }
                    }
                    response.setDefaultHost(handler.getOldDefaultHost());
                    response.setNodeHosts(handler.getOldNodeHosts());
                    response.setNodeParameters(handler.getOldNodeParameters());
                    response.setNodeSchedules(handler.getOldNodeSchedules());
                    throw new DataRequired();
                }
                return;
            }
            // UserInputDto.isRequired tells whether the answer of that type was given
            if (input.isRequired(DataType.HOST)) {
                handler.setDefaultHost(input.getDefaultHost());
            }
            if (input.isRequired(DataType.HOSTS)) {
                handler.setNodeHosts(input.getNodeHosts());
            }
            if (input.isRequired(DataType.PARAMETERS)) {
                handler.setNodeParameters(input.getNodeParameters());
            }
            if (input.isRequired(DataType.SCHEDULES)) {
                handler.setNodeSchedules(input.getNodeNamesToOverwriteSchedule());
            }
        }
    }
}
