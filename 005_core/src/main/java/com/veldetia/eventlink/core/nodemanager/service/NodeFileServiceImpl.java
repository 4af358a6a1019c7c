/*
 * Puts a node version's library, application and configuration files onto the local file system
 * from content stored through the DAOs, and reports for each file what happened. loadNodeFiles
 * drives the flow: loadNodeLibs and loadNodeAppAndCfg find the version IDs, loadFileInfo lists
 * each version's files for the OS, and loadFileData compares the on-disk checksum with the stored
 * one. On a mismatch, loadFileData fetches the content and passes it to writeBlobContent and
 * writeFile. Configuration loading has an extra path where transferconfigurations.xml can come
 * from the node parameter file store. The Test variants follow the same traversal without that
 * path and without setting execution rights, and loadLibPaths only reports stored path pairs.
 * Every DaoException is rethrown as a DBException with message key NODEMANAGER06004.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.nodemanager.dao.ApplicationDao;
import com.veldetia.eventlink.core.nodemanager.dao.ConfigurationDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.LibraryDao;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.NodeParamFileDao;
import com.veldetia.eventlink.core.nodemanager.vo.ApplicationFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.ApplicationVO;
import com.veldetia.eventlink.core.nodemanager.vo.ConfigurationFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.ConfigurationVO;
import com.veldetia.eventlink.core.nodemanager.vo.LibraryFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.LibraryVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

/**
 * Depends on six collaborators that are set through the setters below and never created here, so
 * each must be injected before any load method that uses it runs.
 */
public class NodeFileServiceImpl implements NodeFileService
{
    /**
     * FileType value that, together with FILE_TRANSFER_CONFIGURATION_XML as the bare file name,
     * marks a configuration file whose content may be replaced by the node's parameter file
     * content.
     */
    private static final String FILETYPE_XML_NODE_PARAMS = "XML_NODE_PARAMS";
    /**
     * Compared with the bare stored FileName, not with a canonical path. It is also the name under
     * which getTransferConfigFromNodeParamFile writes directly into the target directory.
     */
    private static final String FILE_TRANSFER_CONFIGURATION_XML = "transferconfigurations.xml";
    private NodeDao nodeDao;
    private ApplicationDao applicationDao;
    private ConfigurationDao configurationDao;
    private LibraryDao libraryDao;
    /**
     * Turns each stored byte array into an InputStream for writeFile; blobToStream is the only
     * call made on it.
     */
    private BlobContentService blobContentService;
    /**
     * Queried with the node ID obtained from nodeDao, not with the version ID that the load
     * methods receive.
     */
    private NodeParamFileDao nodeParamFileDao;
    /**
     * Static logger; every message in this class is logged at FINEST, so none appears unless that
     * level is enabled for this class's name.
     */
    private static Logger log = Logger.getLogger(NodeFileServiceImpl.class
            .getName());

    /**
     * @return the nodeDao
     */
    public NodeDao getNodeDao()
    {
        return nodeDao;
    }

    /**
     * @param nodeDao
     *            the nodeDao to set
     */
    public void setNodeDao(NodeDao nodeDao)
    {
        this.nodeDao = nodeDao;
    }

    /**
     * @return the applicationDao
     */
    public ApplicationDao getApplicationDao()
    {
        return applicationDao;
    }

    /**
     * @param applicationDao
     *            the applicationDao to set
     */
    public void setApplicationDao(ApplicationDao applicationDao)
    {
        this.applicationDao = applicationDao;
    }

    /**
     * @return the configurationDao
     */
    public ConfigurationDao getConfigurationDao()
    {
        return configurationDao;
    }

    /**
     * @param configurationDao
     *            the configurationDao to set
     */
    public void setConfigurationDao(ConfigurationDao configurationDao)
    {
        this.configurationDao = configurationDao;
    }

    /**
     * @return the libraryDao
     */
    public LibraryDao getLibraryDao()
    {
        return libraryDao;
    }

    /**
     * @param libraryDao
     *            the libraryDao to set
     */
    public void setLibraryDao(LibraryDao libraryDao)
    {
        this.libraryDao = libraryDao;
    }

    /**
     * @return the blobContentService
     */
    public BlobContentService getBlobContentService()
    {
        return blobContentService;
    }

    /**
     * @param blobContentService
     *            the blobContentService to set
     */
    public void setBlobContentService(BlobContentService blobContentService)
    {
        this.blobContentService = blobContentService;
    }

    /**
     * @return the nodeParamFileDao
     */
    public NodeParamFileDao getNodeParamFileDao()
    {
        return nodeParamFileDao;
    }

    /**
     * @param nodeParamFileDao
     *            the nodeParamFileDao to set
     */
    public void setNodeParamFileDao(NodeParamFileDao nodeParamFileDao)
    {
        this.nodeParamFileDao = nodeParamFileDao;
    }

    /**
     * Collects FilePath/ExportPath pairs for the node version and OS without touching the file
     * system. Configuration rows come first, then application rows, then library rows, each in the
     * order its DAO returns them. When all three DAOs return nothing, the result is an empty list,
     * not null.
     */
    @Override
    public List<DBStruct> loadLibPaths(String os, long nodeVersionID)
            throws DBException
    {

        List<DBStruct> paths = new ArrayList<DBStruct>();

        try
        {
            // Each row is an Object array: index 0 becomes FilePath and index 1 becomes
            // ExportPath, both through toString. The application and library loops below use the
            // same mapping.
            for (Object[] obj : configurationDao.findCfgFilePaths(nodeVersionID, os))
            {
                DBStruct path = new DBStruct();
                path.setString("FilePath", obj[0].toString());
                path.setString("ExportPath", obj[1].toString());
                paths.add(path);
            }
            for (Object[] obj : applicationDao.findAppFilePaths(nodeVersionID, os))
            {
                DBStruct path = new DBStruct();
                path.setString("FilePath", obj[0].toString());
                path.setString("ExportPath", obj[1].toString());
                paths.add(path);
            }
            for (Object[] obj : libraryDao.findLibFilePaths(nodeVersionID, os))
            {
                DBStruct path = new DBStruct();
                path.setString("FilePath", obj[0].toString());
                path.setString("ExportPath", obj[1].toString());
                paths.add(path);
            }
        }
        catch (DaoException e)
        {
            // Only the DAO's message text is carried into the ELMessage under the shared key, so
            // callers see a DBException whatever the DAO reported.
            throw new DBException(new ELMessage("NODEMANAGER06004", e
                    .getMessage()));
        }
        return paths;
    }

    /**
     * Turns each LibraryVO linked to the node version into a DBStruct. Of these keys,
     * loadNodeFiles and loadNodeFilesTest read libVersionID, which selects the library files to
     * load.
     */
    protected List<DBStruct> loadNodeLibs(long nodeVersionID)
            throws DBException
    {
        List<DBStruct> databaseList = new ArrayList<DBStruct>();
        try
        {
            // The structs keep the DAO's order, and loadNodeFiles writes library files in that
            // order.
            for (LibraryVO obj : libraryDao.findLibraryByNodeId(nodeVersionID))
            {
                DBStruct struct = new DBStruct();
                struct.setLong("libVersionID", obj.getLibVersionId());
                struct.setString("libName", obj.getLibName());
                struct.setInt("libVersionMajor", obj.getLibVersionMajor());
                struct.setInt("libVersionMinor", obj.getLibVersionMinor());
                struct.setInt("libVersionDefect", obj.getLibVersionDefect());
                struct.setString("libVersionPatch", obj.getLibVersionPatch());
                databaseList.add(struct);
            }
        }
        catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e
                    .getMessage()));
        }
        return databaseList;
    }

    /**
     * Builds one struct with App* keys from the node's application and Cfg* keys from its
     * configuration. When either part is null, its keys stay unset, and the callers skip that part
     * by testing its version ID against 0.
     */
    protected DBStruct loadNodeAppAndCfg(long nodeVersionID)
            throws DBException
    {
        DBStruct struct = new DBStruct();

        try
        {
            ApplicationVO app = nodeDao.getNode(nodeVersionID).getApplication();
            ConfigurationVO cfg = nodeDao.getNode(nodeVersionID).getConfiguration();

            if (app != null)
            {
                struct.setLong("AppVersionID", app.getAppVersionId());
                struct.setString("AppName", app.getAppName());
                struct.setInt("AppVersionMajor", app.getAppVersionMajor());
                struct.setInt("AppVersionMinor", app.getAppVersionMinor());
                struct.setInt("AppVersionDefect", app.getAppVersionDefect());
                struct.setString("AppVersionPatch", app.getAppVersionPatch());
            }

            if (cfg != null)
            {
                struct.setLong("CfgVersionID", cfg.getCfgVersionId());
                struct.setString("CfgName", cfg.getCfgName());
                struct.setInt("CfgVersionMajor", cfg.getCfgVersionMajor());
                struct.setInt("CfgVersionMinor", cfg.getCfgVersionMinor());
                struct.setInt("CfgVersionDefect", cfg.getCfgVersionDefect());
                struct.setString("CfgVersionPatch", cfg.getCfgVersionPatch());
            }
        }
        catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e
                    .getMessage()));
        }

        return struct;
    }

    /**
     * Lists the files of one application, configuration or library version for an OS as structs
     * with VersionID, FileName, FilePath, OS and CheckSum. Each branch maps its own version-ID
     * column to the common VersionID key, so loadFileData can treat all three alike. The table
     * argument is matched case-sensitively, so any value other than "app", "cfg" or "lib" returns
     * an empty list without a query.
     */
    protected List<DBStruct> loadFileInfo(String table, String os,
            long versionID) throws DBException
    {
        List<DBStruct> databaseList = new ArrayList<DBStruct>();

        if (table.equals("app"))
        {
            try
            {
                log.finest("Loading file for OS:" + os);
                for (ApplicationFileVO fileVO : applicationDao.findAppFiles(versionID, os))
                {
                    log.finest("Loading application file: "
                            + fileVO.getId().getFileName() + "\n" + fileVO.getId().getFilePath());
                    DBStruct struct = new DBStruct();
                    struct.setLong("VersionID", fileVO.getId().getAppVersionId());
                    struct.setString("FileName", fileVO.getId().getFileName());
                    struct.setString("FilePath", fileVO.getId().getFilePath());
                    struct.setString("OS", fileVO.getId().getOs());
                    struct.setString("CheckSum", fileVO.getChecksum());
                    databaseList.add(struct);
                }
            }
            catch (DaoException e)
            {
                throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
            }
        }
        else if (table.equals("cfg"))
        {
            try
            {
                for (ConfigurationFileVO fileVO : configurationDao.findCfgFiles(versionID, os))
                {
                    DBStruct struct = new DBStruct();
                    struct.setLong("VersionID", fileVO.getId().getCfgVersionId());
                    struct.setString("FileName", fileVO.getId().getFileName());
                    struct.setString("FilePath", fileVO.getId().getFilePath());
                    struct.setString("OS", fileVO.getId().getOs());
                    struct.setString("CheckSum", fileVO.getChecksum());
                    // FileType is copied only for configuration files; loadFileData uses it to
                    // recognise transferconfigurations.xml, and app and library structs carry no
                    // such key.
                    struct.setString("FileType", fileVO.getFileType());
                    databaseList.add(struct);
                }
            }
            catch (DaoException e)
            {
                throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
            }
        }
        else if (table.equals("lib"))
        {
            try
            {
                for (LibraryFileVO fileVO : libraryDao.findLibFiles(versionID, os))
                {
                    DBStruct struct = new DBStruct();
                    struct.setLong("VersionID", fileVO.getId().getLibVersionId());
                    struct.setString("FileName", fileVO.getId().getFileName());
                    struct.setString("FilePath", fileVO.getId().getFilePath());
                    struct.setString("OS", fileVO.getId().getOs());
                    struct.setString("CheckSum", fileVO.getChecksum());
                    databaseList.add(struct);
                }
            }
            catch (DaoException e)
            {
                throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
            }
        }

        return databaseList;
    }

    /**
     * Makes one file in the target directory match its stored checksum and returns a struct
     * describing the outcome. FileName holds the canonical path and NewCheckSum the stored
     * checksum. OldCheckSum and Existed appear only when the file was already present, HashFailed
     * only when content was fetched and written, and FileType is copied from the input.
     * nodeVersionID matters only for the transferconfigurations.xml lookup in the "cfg" branch.
     */
    protected DBStruct loadFileData(File targetDir, String table,
            DBStruct fileInfo, long nodeVersionID) throws DBException
    {

        String existingCheckSum = "";
        DBStruct newInfo = new DBStruct();
        String path = fileInfo.getString("FilePath");
        // A FilePath of "./" marks files placed directly in the target directory. For example,
        // targetDir /opt/node, FilePath "./" and FileName run.sh give "/opt/node//run.sh", which
        // File normalises to /opt/node/run.sh.
        if (path.equals("./"))
        {
            path = "";
        }

        // The stored FilePath sits between the target directory and the name, so a relative path
        // such as lib/ext leads to subdirectories, which writeFile creates before writing.
        File fileToCheck = new File(targetDir + File.separator + path
                + File.separator + fileInfo.getString("FileName"));

        // Check if file cannot be created because its name is not allowed by the
        // file system
        try
        {
            newInfo.setString("FileName", fileToCheck.getCanonicalPath());
        }
        catch (IOException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06026", e.toString()));
        }

        // put NewChecksum to file info (from DB)
        newInfo.setString("NewCheckSum", fileInfo.getString("CheckSum"));

        // does the file exist?
        if (fileToCheck.exists())
        {
            // set Existed to true in new info
            newInfo.setBoolean("Existed", true);
            // calculate filechecksum
            try
            {
                // The stored CheckSum values must come from the same algorithm that
                // calculateChecksum uses; otherwise the comparison below fails for every existing
                // file, and every file is fetched and rewritten on each load.
                existingCheckSum = FileOperations.calculateChecksum(fileToCheck);
                newInfo.setString("OldCheckSum", existingCheckSum);
            }
            catch (FileException e)
            {
                throw new DBException(e.getMsg());
            }
        }

        // does file checksum match db checksum?
        if (!existingCheckSum.equals(fileInfo.getString("CheckSum")))
        {
            // set HashFailed to true in new info
            newInfo.setBoolean("HashFailed", true);

            // store file
            // list for when fetching contents from database
            List<byte[]> b = null;

            try
            {
                // Each content query passes the VersionID, FileName, FilePath and OS values that
                // loadFileInfo copied from the listed row.
                if (table.equals("app"))
                {
                    b = applicationDao.findAppFileContent(fileInfo.getLong("VersionID"), 
                            fileInfo.getString("FileName"), 
                            fileInfo.getString("FilePath"), 
                            fileInfo.getString("OS"));
                }
                else if (table.equals("cfg"))
                {
                    // if requested file is the transferconfigurations.xml file
                    // then we try to fetch the xml from EL_NODE_PARAM_FILE table based on the nodeVersionID
                    // (and if the XML content exists)
                    // otherwise we fetch the file from the configuration files
                    if (FILETYPE_XML_NODE_PARAMS.equals(fileInfo.getString("FileType"))
                            && FILE_TRANSFER_CONFIGURATION_XML.equals(fileInfo.getString("FileName")))
                    {
                        log.finest("Loading Node from nodeVersionID[" + nodeVersionID + "]");
                        // The node is looked up from the version ID because the parameter file
                        // store is keyed by node ID. If no node is found, this lookup is skipped
                        // and b stays null for the fallback below.
                        NodeVO node = nodeDao.getNode(nodeVersionID);
                        if (node != null)
                        {
                            log.finest("NodeID[" + node.getNodeId() + "] found from NodeVersionID[" + nodeVersionID + "]");
                            b = nodeParamFileDao.findFileContent(node.getNodeId());
                            log.finest("CFG file content found from NodeParamFile is "
                                            + ((b != null && !b.isEmpty()) ? "not empty" : "empty"));
                        }
                    }
                    
                    // Also the normal path for every other configuration file, since b is still
                    // null there. For transferconfigurations.xml, it supplies the configuration
                    // version's own copy when the node has no parameter file content.
                    if (b == null || b.isEmpty())
                    {
                        b = configurationDao.findCfgFileContent(fileInfo.getLong("VersionID"), 
                                fileInfo.getString("FileName"), 
                                fileInfo.getString("FilePath"), 
                                fileInfo.getString("OS"));
                    }
                }
                else if (table.equals("lib"))
                {
                    b = libraryDao.findLibFileContent(fileInfo.getLong("VersionID"), 
                            fileInfo.getString("FileName"), 
                            fileInfo.getString("FilePath"), 
                            fileInfo.getString("OS"));
                }

            }
            catch (DaoException e)
            {
                throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
            }

            // Reached only on a checksum mismatch; FileOutputStream in writeFile truncates any
            // existing file at fileToCheck before the new content is written.
            writeBlobContent(b, fileToCheck);
            b = null;
        }
        // set file type in new info
        newInfo.setString("FileType", fileInfo.getString("FileType"));

        // return new info
        return newInfo;
    }

    /**
     * Writes the first byte array of the list to the file and ignores any further elements. An
     * empty list writes nothing and leaves an existing file as it was. The stream from
     * blobContentService is closed in the finally block even when writeFile throws, and a close
     * failure is swallowed so that it cannot hide the write error.
     */
    private void writeBlobContent(List<byte[]> byteList, File file)
            throws DBException
    {
        ListIterator<byte[]> litr = byteList.listIterator();
        if (litr.hasNext())
        {
            InputStream inStream = blobContentService.blobToStream(litr.next());
            try
            {
                writeFile(inStream, file);
            }
            finally
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        litr = null;
    }

    /**
     * Copies the stream into the file, first creating any missing parent directories, then marks
     * the file executable. The caller keeps ownership of inputStream but also closes it, so
     * closing it here as well through the buffered wrapper is harmless.
     */
    private void writeFile(InputStream inputStream, File file)
            throws DBException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            File dir = new File(file.getParent());
            dir.mkdirs();
            in = new BufferedInputStream(inputStream);
            out = new BufferedOutputStream(new FileOutputStream(file));

            // Copies in 1024-byte chunks until read returns -1. Each write uses the count actually
            // read, so the last partial chunk is written exactly: a 2348-byte blob becomes two
            // full chunks plus 300 bytes.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, length);
            }
            out.flush();

            buffer = null;
        }
        catch (IOException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06011", file
                    .getAbsolutePath(), e.toString()));
        }
        finally
        {
            // Flushes and closes the output before the input, swallowing each IOException. This
            // way both streams always get a close attempt, and a DBException thrown from the catch
            // block is the one that propagates.
            if (out != null)
            {
                try
                {
                    out.flush();
                }
                catch (IOException ign)
                {
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ign)
                {
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ign)
                {
                }
            }
        }

        // Execution rights are added only after the streams are closed, so they apply to the
        // complete file. This happens for every file written through writeFile, whether library,
        // application or configuration.
        try
        {
            // add execution rights for file
            FileOperations.addExecRights(file);
        }
        catch (FileException e)
        {
            throw new DBException(new ELMessage(e.getMsg(), "NODEMANAGER06012",
                    file.getAbsolutePath()));
        }
    }

    /**
     * Loads every file of the node version for the given OS into targetDir and returns one result
     * struct per file, in the order libraries, application, configuration. Each file goes through
     * loadFileData, so unchanged files are only checksummed and left alone. When the node has a
     * configuration but none of its files is transferconfigurations.xml of type XML_NODE_PARAMS,
     * one more entry may be added from the node parameter file store. A DBException stops the
     * whole load, and files already written stay on disk.
     */
    @Override
    public List<DBStruct> loadNodeFiles(File targetDir, String os,
            long nodeVersionID) throws DBException
    {

        // this is the List that will be returned
        List<DBStruct> fileInfos = new ArrayList<DBStruct>();

        // List with library data from DB
        List<DBStruct> libStructs = loadNodeLibs(nodeVersionID);

        // Each library version adds all of its files for the OS; a node without libraries skips
        // this loop.
        for (DBStruct libStruct : libStructs)
        {
            // for every lib in libStructs, retrieve lib related info from db
            List<DBStruct> libFiles = loadFileInfo("lib", os, libStruct
                    .getLong("libVersionID"));
            // for every file in libFiles, retrieve file content from db, store
            // it to local filesystem and retrieve more information about it
            for (DBStruct libFile : libFiles)
            {
                // nodeVersionID is passed on only so that the "cfg" branch of loadFileData can
                // reach the node parameter file; library files do not use it.
                DBStruct fileInfo = loadFileData(targetDir, "lib", libFile,
                        nodeVersionID);
                fileInfos.add(fileInfo);
            }
        }

        // struct with application and configuration data from DB
        DBStruct appAndCfgStruct = loadNodeAppAndCfg(nodeVersionID);

        // AppVersionID is 0 when the node has no application
        if (appAndCfgStruct.getLong("AppVersionID") != 0)
        {
            // retrieve application related data from db
            List<DBStruct> appFiles = loadFileInfo("app", os, appAndCfgStruct
                    .getLong("AppVersionID"));

            // for every file in appFiles, retrieve file content from db, store
            // it to local filesystem and retrieve more information about it
            for (DBStruct appFile : appFiles)
            {
                DBStruct fileInfo = loadFileData(targetDir, "app", appFile,
                        nodeVersionID);

                fileInfos.add(fileInfo);
            }
        }

        // CfgVersionID is 0 when the node has no configuration
        if (appAndCfgStruct.getLong("CfgVersionID") != 0)
        {
            // flag which indicates if a transferconfigurations.xml file has been loaded from DB
            boolean xferConfigLoaded = false;

            // retrieve configuration related data from db
            List<DBStruct> cfgFiles = loadFileInfo("cfg", os, appAndCfgStruct
                    .getLong("CfgVersionID"));

            for (DBStruct cfgFile : cfgFiles)
            {
                // fileInfo carries the FileType that loadFileData copied, but its FileName is the
                // canonical path. The file-name test below therefore reads the bare name from
                // cfgFile.
                DBStruct fileInfo = loadFileData(targetDir, "cfg", cfgFile,
                        nodeVersionID);

                // check if the XML_NODE_PARAMS type file is related to the file transferconfigurations.xml
                // if so then mark it as loaded so we will not need to consider the fallback logic of fetching the file
                // from the NODE_PARAM_FILE table and not adding this xml from NODE_PARAM_FILE into the list
                if (FILETYPE_XML_NODE_PARAMS.equals(fileInfo.getString("FileType")) 
                        && FILE_TRANSFER_CONFIGURATION_XML.equals(cfgFile.getString("FileName")))
                {
                    xferConfigLoaded = true;
                }

                fileInfos.add(fileInfo);
            }
            // if the file transferconfigurations.xml has not been loaded from DB, then we try to read it from NODE_PARAM_FILE table
            if (!xferConfigLoaded)
            {
                log.finest("transferconfigurations.xml not found in CFG, trying to load from EL_NODE_PARAM_FILE table...");
                
                // Runs only inside the configuration branch, so a node without a configuration
                // never gets transferconfigurations.xml from this source. A null return means no
                // node or no content, and nothing is added.
                DBStruct fileInfo = getTransferConfigFromNodeParamFile(nodeVersionID, targetDir);
                
                if (fileInfo != null)
                {
                    log.finest("transferconfigurations.xml content found in EL_NODE_PARAM_FILE, adding to list...");
                    fileInfos.add(fileInfo);
                }
            }
        }
        return fileInfos;
    }
    
    /**
     * Returns file information of transferconfigurations.xml
     * 
     * @param nodeVersionID ID of current version of the node
     * @param targetDir target directory the file will be saved if file information is found
     * @return DBStruct file information of the found transferconfigurations.xml
     * @throws DBException
     */
    private DBStruct getTransferConfigFromNodeParamFile(long nodeVersionID, File targetDir) throws DBException
    {
        // Unlike loadFileData, this does no checksum comparison: whenever content exists, the file
        // is written and reported with Existed false, HashFailed true and FileType
        // XML_NODE_PARAMS, and without NewCheckSum or OldCheckSum keys. It returns null when the
        // node is not found or the content list is null or empty.
        try
        {
            // try to find file related node based on node version ID
            NodeVO node = nodeDao.getNode(nodeVersionID);
            if (node == null)
            {
                return null;
            }
            
            log.finest("NodeID[" + node.getNodeId() + "] found from NodeVersionID[" + nodeVersionID + "]");

            // try to find the file content based on node ID
            List<byte[]> b = nodeParamFileDao.findFileContent(node.getNodeId());
            
            log.finest("transferconfigurations.xml content found from NodeParamFile is "
                    + ((b != null && !b.isEmpty()) ? "not empty" : "empty"));
            
            if (b == null || b.isEmpty())
            {
                return null;
            }

            // Placed directly in targetDir, with no FilePath segment, whatever path the
            // configuration files use.
            File fileToCheck = new File(targetDir + File.separator + FILE_TRANSFER_CONFIGURATION_XML);
            
            // put file information to DBStruct object
            DBStruct fileInfo = new DBStruct();

            try
            {
                fileInfo.setString("FileName", fileToCheck.getCanonicalPath());
            }
            catch (IOException e)
            {
                throw new DBException(new ELMessage("NODEMANAGER06026", e.toString()));
            }

            // set Existed to false
            fileInfo.setBoolean("Existed", false);
            // set HashFailed to true, to indicate that the file has been written
            fileInfo.setBoolean("HashFailed", true);
            // set FileType with the correct constant value
            fileInfo.setString("FileType", FILETYPE_XML_NODE_PARAMS);

            // store file to filesystem
            writeBlobContent(b, fileToCheck);
            b = null;
            
            return fileInfo;
        }
        catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }
    }

    /**
     * Writes one stored file to an explicit target file, with no checksum check and no result
     * struct. type is compared ignoring case, and any value other than LIB or APP selects the
     * configuration table: "lib" reads library content, while "cfg" or "xyz" read configuration
     * content. Only the first byte array is written, and writeFile adds execution rights.
     */
    @Override
    public void loadNodeFile(long id, String type, String fileName,
            String filePath, File target, String os) throws DBException
    {
        List<byte[]> b = null;
        try
        {
            if (type.equalsIgnoreCase("LIB"))
            {
                b = libraryDao.findLibFileContent(id, fileName, filePath, os);
            }
            else if (type.equalsIgnoreCase("APP"))
            {
                b = applicationDao.findAppFileContent(id, fileName, filePath, os);
            }
            else
            {
                b = configurationDao.findCfgFileContent(id, fileName, filePath, os);
            }
        }
        catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }
        
        ListIterator<byte[]> litr = b.listIterator();

        // An empty content list leaves target untouched and returns normally.
        if (litr.hasNext())
        {
            InputStream inStream = blobContentService.blobToStream(litr.next());
            try
            {
                writeFile(inStream, target);
            }
            finally
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        b = null;
        litr = null;
    }
    /**
     * Same traversal and order as loadNodeFiles, but each file goes through loadFileDataTest. As a
     * result, transferconfigurations.xml is never taken from the node parameter file, no extra
     * entry is added, and written files get no execution rights.
     */
    @Override
    public List<DBStruct> loadNodeFilesTest(File targetDir, String os,
            long nodeVersionID) throws DBException
    {

        // this is the List that will be returned
        List<DBStruct> fileInfos = new ArrayList<DBStruct>();

        // List with library data from DB
        List<DBStruct> libStructs = loadNodeLibs(nodeVersionID);

        for (DBStruct libStruct : libStructs)
        {
            // for every lib in libStructs, retrieve lib related info from db
            List<DBStruct> libFiles = loadFileInfo("lib", os, libStruct
                    .getLong("libVersionID"));
            // for every file in libFiles, retrieve file content from db, store
            // it to local filesystem and retrieve more information about it
            for (DBStruct libFile : libFiles)
            {
                DBStruct fileInfo = loadFileDataTest(targetDir, "lib", libFile);
                fileInfos.add(fileInfo);
            }
        }

        // struct with application and configuration data from DB
        DBStruct appAndCfgStruct = loadNodeAppAndCfg(nodeVersionID);

        // AppVersionID is 0 when the node has no application
        if (appAndCfgStruct.getLong("AppVersionID") != 0)
        {
            // retrieve application related data from db
            List<DBStruct> appFiles = loadFileInfo("app", os, appAndCfgStruct
                    .getLong("AppVersionID"));

            // for every file in appFiles, retrieve file content from db, store
            // it to local filesystem and retrieve more information about it
            for (DBStruct appFile : appFiles)
            {
                DBStruct fileInfo = loadFileDataTest(targetDir, "app", appFile);
                fileInfos.add(fileInfo);
            }
        }

        // CfgVersionID is 0 when the node has no configuration
        if (appAndCfgStruct.getLong("CfgVersionID") != 0)
        {
            // retrieve configuration related data from db
            List<DBStruct> cfgFiles = loadFileInfo("cfg", os, appAndCfgStruct
                    .getLong("CfgVersionID"));

            for (DBStruct cfgFile : cfgFiles)
            {
                DBStruct fileInfo = loadFileDataTest(targetDir, "cfg", cfgFile);
                fileInfos.add(fileInfo);
            }
        }
        return fileInfos;
    }
    /**
     * Same checksum check and write as loadFileData, with three differences: configuration content
     * always comes from configurationDao, files are written with writeFileTest so no execution
     * rights are added, and the returned struct has no FileType key.
     */
    protected DBStruct loadFileDataTest(File targetDir, String table,
            DBStruct fileInfo) throws DBException
    {

        String existingCheckSum = "";
        DBStruct newInfo = new DBStruct();
        String path = fileInfo.getString("FilePath");
        if (path.equals("./"))
        {
            path = "";
        }

        File fileToCheck = new File(targetDir + File.separator + path
                + File.separator + fileInfo.getString("FileName"));

        // Check if file cannot be created because its name is not allowed by the
        // file system
        try
        {
            newInfo.setString("FileName", fileToCheck.getCanonicalPath());
        }
        catch (IOException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06026", e.toString()));
        }

        // put NewChecksum to file info (from DB)
        newInfo.setString("NewCheckSum", fileInfo.getString("CheckSum"));

        // does the file exist?
        if (fileToCheck.exists())
        {
            // set Existed to true in new info
            newInfo.setBoolean("Existed", true);
            // calculate filechecksum
            try
            {
                existingCheckSum = FileOperations.calculateChecksum(fileToCheck);
                newInfo.setString("OldCheckSum", existingCheckSum);
            }
            catch (FileException e)
            {
                throw new DBException(e.getMsg());
            }
        }

        // does file checksum match db checksum?
        if (!existingCheckSum.equals(fileInfo.getString("CheckSum")))
        {
            // set HashFailed to true in new info
            newInfo.setBoolean("HashFailed", true);

            // store file
            List<byte[]> b = null; // list for when fetching contents from
            // database

            try
            {
                if (table.equals("app"))
                {
                    b = applicationDao.findAppFileContent(fileInfo.getLong("VersionID"), 
                            fileInfo.getString("FileName"), 
                            fileInfo.getString("FilePath"), 
                            fileInfo.getString("OS"));
                }
                else if (table.equals("cfg"))
                {
                    b = configurationDao.findCfgFileContent(fileInfo.getLong("VersionID"), 
                            fileInfo.getString("FileName"), 
                            fileInfo.getString("FilePath"), 
                            fileInfo.getString("OS"));
                }
                else if (table.equals("lib"))
                {
                    b = libraryDao.findLibFileContent(fileInfo.getLong("VersionID"), 
                            fileInfo.getString("FileName"), 
                            fileInfo.getString("FilePath"), 
                            fileInfo.getString("OS"));
                }
            }
            catch (DaoException e)
            {
                throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
            }
            
            // As in writeBlobContent, only the first byte array is written; an empty list leaves
            // the existing file as it was even though HashFailed is already set.
            ListIterator<byte[]> litr = b.listIterator();

            if (litr.hasNext())
            {
                InputStream inStream = blobContentService.blobToStream(litr.next());
                try
                {
                    writeFileTest(inStream, fileToCheck);
                }
                finally
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            b = null;
            litr = null;
        }
        return newInfo;
    }
    /**
     * Same copy as writeFile, including parent directory creation, the 1024-byte chunked loop and
     * the close order, but without the final addExecRights step.
     */
    private void writeFileTest(InputStream inputStream, File file)
            throws DBException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            File dir = new File(file.getParent());
            dir.mkdirs();
            in = new BufferedInputStream(inputStream);
            out = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[1024];
            int length;

            while ((length = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, length);
            }
            out.flush();

            buffer = null;
        }
        catch (IOException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06011", file
                    .getAbsolutePath(), e.toString()));
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.flush();
                }
                catch (IOException ign)
                {
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ign)
                {
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ign)
                {
                }
            }
        }

    }
}
