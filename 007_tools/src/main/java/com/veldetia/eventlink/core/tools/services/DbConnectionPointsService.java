/*
 * Exports connection points from the database to connection_points.xml and imports that file back
 * into the database. Export runs one filtered query on el_conn_points and, for each row, a
 * parameter query. It builds a dom4j document and writes it pretty-printed; the archive form
 * writes into a temporary directory, archives that single file and removes the directory. Import
 * extracts an archive to a temporary directory when given a regular file, then checks every id
 * against the database before writing anything. It writes the accepted points in one transaction.
 * COLUMNS and MODIFICATIONTIME are shared by both directions, so attribute names, column order and
 * the timestamp column stay aligned.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.misc.RuntimeToolsException;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.packages.ArchiveHandler;
import com.veldetia.eventlink.services.network_model.ConnPointResponseDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Connection points straight from the EventLink database (pool DB.poolID): the rows of
 * EL_CONN_POINTS with their parameters in EL_CONN_PARAM. A stream version or a node version has
 * the connection points whose id is the value of a parameter (EL_NODE_PARAMS) of its nodes or of
 * it. The file is connection_points.xml, in a directory or alone in an archive:
 * a connection_point element for each row, its columns as attributes (none for a null), with a
 * parameter element (name, value) for each of its parameters.
 */
public class DbConnectionPointsService implements ConnectionPointsService {

    /**
     * Import looks for this exact name in the directory or extracted archive, so export and import
     * must use the same value.
     */
    private static final String XML = "connection_points.xml";

    /**
     * Same order as the select's columns and the insert's placeholders: index i maps to JDBC
     * column or parameter i + 1.
     */
    private static final String[] COLUMNS = { "connid", "direction", "templateid", "comments", "descriptions",
            "modificationtime", "username" };
    /**
     * Index of "modificationtime" in COLUMNS, the one column read and written as a Timestamp
     * instead of a string; it must move with any reordering of COLUMNS.
     */
    private static final int MODIFICATIONTIME = 5;

    @Override
    public void exportConnectionPointsToArchive(Long streamVersionId, Long nodeVersionId, File file) {
        // Created before the try, so if creation fails there is no directory to remove.
        File dir = createTmpDir();
        try {
            exportConnectionPointsToDirectory(streamVersionId, nodeVersionId, dir);
            // The archive holds only the XML file written into the temporary directory.
            List<PackageElement> files = Collections.<PackageElement>singletonList(
                    new PackageFile(XML, "./", dir.getAbsolutePath(), null, null, null, null));
            new ArchiveHandler().archive(files, file);
        } finally {
            // Runs on success and on failure, including when archiving throws.
            FileOperations.recurseRmDir(dir);
        }
    }

    @Override
    public void exportConnectionPointsToDirectory(Long streamVersionId, Long nodeVersionId, File dir) {
        // The columns are listed in COLUMNS order, because the loop below reads them by position.
        String select = "select connid, direction, templateid, comments, descriptions, modificationtime, username from el_conn_points";
        // A node version takes precedence when both ids are given. When both are null, no where
        // clause is added and every connection point is exported.
        Long id = nodeVersionId != null ? nodeVersionId : streamVersionId;
        if (nodeVersionId != null) {
            // Compares connid with parameter values: for node version 12, it picks the points
            // whose id is a value of any parameter of node version 12.
            select += " where connid in (select value from el_node_params where nodeversionid = ?)";
        } else if (streamVersionId != null) {
            // Takes parameter values of every node whose row in el_nodes has the given stream
            // version.
            select += " where connid in (select p.value from el_node_params p, el_nodes n"
                    + " where p.nodeversionid = n.nodeversionid and n.streamversionid = ?)";
        }
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("connection_points");
        // One pooled connection serves both statements; try-with-resources closes them and returns
        // the connection even when a query throws.
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID);
                PreparedStatement points = conn.prepareStatement(select + " order by connid");
                PreparedStatement params = conn.prepareStatement("select parameter, value from el_conn_param where connid = ?")) {
            // The query has exactly one placeholder when an id was chosen and none otherwise.
            if (id != null) {
                points.setLong(1, id);
            }
            ResultSet point = points.executeQuery();
            while (point.next()) {
                Element element = root.addElement("connection_point");
                for (int i = 0; i < COLUMNS.length; i++) {
                    // Timestamp.toString gives the JDBC escape format that Timestamp.valueOf
                    // parses on import, so the value makes the round trip.
                    Object value = i == MODIFICATIONTIME ? point.getTimestamp(i + 1) : point.getString(i + 1);
                    element.addAttribute(COLUMNS[i], value == null ? null : value.toString());
                }
                // The parameter statement is reused for each point, keyed by the point's connid in
                // column 1.
                params.setString(1, point.getString(1));
                ResultSet param = params.executeQuery();
                while (param.next()) {
                    element.addElement("parameter").addAttribute("name", param.getString(1)).addAttribute("value", param.getString(2));
                }
            }
        } catch (DBConnectionPoolException e) {
            // A pool failure and an SQL failure are reported under different message codes, each
            // with the cause's text.
            throw new ToolException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
        } catch (SQLException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        }
        // The file is written only after the connection is closed. mkdirs creates a missing target
        // directory and does nothing if it already exists.
        File xml = new File(dir, XML);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(xml)) {
            new XMLWriter(out, OutputFormat.createPrettyPrint()) {
                // line breaks and tabs of a value as character references, which a reader keeps
                @Override
                protected String escapeAttributeEntities(String text) {
                    // The replacements run after super's escaping, so the '&' they introduce is
                    // not escaped a second time.
                    return super.escapeAttributeEntities(text).replace("\t", "&#9;").replace("\n", "&#10;").replace("\r", "&#13;");
                }
            }.write(document);
        } catch (IOException e) {
            // Reported as a package error that names the file that could not be written.
            throw new PackageException(new ELMessage("SYSTEMTOOLS60019", xml.getAbsolutePath(), e.getMessage()));
        }
    }

    /**
     * The file is a directory or an archive of it. Without replace and ignore, an id that is already
     * in the database leaves everything as it is; with ignore the others are imported, with replace
     * all, the rows of an existing id deleted first. The answer holds the ids imported (fine) and
     * the ids that existed (duplicated).
     */
    @Override
    public ConnPointResponseDto importConnectionPoints(File file, boolean replace, boolean ignore) {
        // A regular file is treated as an archive and extracted to a temporary directory; anything
        // else is used directly as the directory holding the XML.
        File dir = file.isFile() ? createTmpDir() : file;
        try {
            if (file.isFile()) {
                new ArchiveHandler().extract(file, dir);
            }
            return importXml(new File(dir, XML), replace, ignore);
        } finally {
            // Identity comparison: only the temporary directory is removed, never a directory the
            // caller passed in.
            if (dir != file) {
                FileOperations.recurseRmDir(dir);
            }
        }
    }

    private ConnPointResponseDto importXml(File xml, boolean replace, boolean ignore) {
        ConnPointResponseDto response = new ConnPointResponseDto();
        List<Element> points;
        try {
            // Only direct children of the root named connection_point are imported; the root's
            // name is not checked. A parse failure becomes a package error naming the file.
            points = SAXReader.createDefault().read(xml).getRootElement().elements("connection_point");
        } catch (DocumentException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60018", xml.getAbsolutePath(), e.getMessage()));
        }
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID);
                PreparedStatement exists = conn.prepareStatement("select count(*) from el_conn_points where connid = ?");
                PreparedStatement deletePoint = conn.prepareStatement("delete from el_conn_points where connid = ?");
                PreparedStatement deleteParams = conn.prepareStatement("delete from el_conn_param where connid = ?");
                PreparedStatement insertPoint = conn.prepareStatement("insert into el_conn_points (connid, direction, templateid,"
                        + " comments, descriptions, modificationtime, username) values (?, ?, ?, ?, ?, ?, ?)");
                PreparedStatement insertParam = conn.prepareStatement("insert into el_conn_param (connid, parameter, value) values (?, ?, ?)")) {
            for (Element point : points) {
                // First pass, before any write: every id already in the database is recorded as
                // duplicated.
                exists.setString(1, point.attributeValue("connid"));
                ResultSet count = exists.executeQuery();
                // count(*) always yields one row; a count above zero means the id exists.
                if (count.next() && count.getInt(1) > 0) {
                    response.addDuplicatedConnPoint(point.attributeValue("connid"));
                }
            }
            // Example: three points, one already present, neither flag set: the answer lists one
            // duplicated id and no fine ids, and the database is untouched.
            if (!response.getDuplicatedConnPoints().isEmpty() && !replace && !ignore) {
                return response;
            }
            // From here on, the writes are committed together only after every point has been
            // written.
            conn.setAutoCommit(false);
            for (Element point : points) {
                String connId = point.attributeValue("connid");
                // With ignore alone, existing ids are skipped; with replace, they fall through to
                // the deletes below.
                if (!replace && response.getDuplicatedConnPoints().contains(connId)) {
                    continue;
                }
                // Parameters are deleted before the point row. For a new id, both deletes simply
                // affect no rows.
                deleteParams.setString(1, connId);
                deleteParams.executeUpdate();
                deletePoint.setString(1, connId);
                deletePoint.executeUpdate();
                for (int i = 0; i < COLUMNS.length; i++) {
                    String value = point.attributeValue(COLUMNS[i]);
                    if (i == MODIFICATIONTIME) {
                        // Timestamp.valueOf throws IllegalArgumentException on a malformed value;
                        // that is caught below and reported as a package error.
                        insertPoint.setTimestamp(i + 1, value == null ? null : Timestamp.valueOf(value));
                    } else {
                        insertPoint.setString(i + 1, value);
                    }
                }
                insertPoint.executeUpdate();
                // Parameters are inserted in document order, each under the point's connid.
                for (Element param : point.elements("parameter")) {
                    insertParam.setString(1, connId);
                    insertParam.setString(2, param.attributeValue("name"));
                    insertParam.setString(3, param.attributeValue("value"));
                    insertParam.executeUpdate();
                }
                // With replace, a replaced id ends up in both the duplicated and the fine lists.
                response.addFineConnPoint(connId);
            }
            conn.commit();
        } catch (DBConnectionPoolException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
        } catch (SQLException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } catch (IllegalArgumentException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60018", xml.getAbsolutePath(), e.getMessage()));
        }
        return response;
    }

    /**
     * Creates a new uniquely named directory with prefix "el_tmp" in the system temporary
     * directory; callers remove it when done.
     */
    private static File createTmpDir() {
        try {
            return Files.createTempDirectory("el_tmp").toFile();
        } catch (IOException e) {
            throw new RuntimeToolsException("Cannot create temp file", e);
        }
    }
}
