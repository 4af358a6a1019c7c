package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.service.NodeFileService;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Delivers node files loaded from the database.
 * 
 */
@ExcludeObfuscate
public class NodeFilePrior implements ORIPrior {
    
    /**
     * Logger.
     */
    private Logger logger = Logger.getLogger(getClass().getName());
    
    /**
     * Directory where node file will be stored before being sent.
     */
    private File temporaryDir;
    
    /**
     * Prefix to use in the file name of the file stored.
     */
    private String nodeFilePrefix;
    
    /**
     * Service for loading node files.
     */
    private NodeFileService nodeFileService;
    
    /**
     * Init method.
     * Checks that temporary directory exists and deletes nodefiles from this directory.
     */
    public void init() {
        // A failure to create the directory is only logged; loading later will then fail when
        // writing into it.
        if (!temporaryDir.exists() && !temporaryDir.mkdir()) {
            logger.warning("Unable to create directory for temporary node files: " + temporaryDir);
        }
        // Delete nodefiles from temporary directory at startup.
        File[] files = temporaryDir.listFiles();
        if (files == null) {
            return;
        }
        for (int j = 0; j < files.length; j++) {
            // Only files carrying this prefix are removed, so other contents of the shared
            // directory survive.
            if (files[j].getName().startsWith(nodeFilePrefix)) {
                if (!files[j].delete()) {
                    logger.warning("Unable to delete file: " + files[j]);
                }
            }
        }
    }
    
    /**
     * Called from dependency injection to acquire the directory for saving node files.
     * @param dir path to the directory where node files are stored
     */
    @ExcludeObfuscate
    public void setTemporaryDir(String dir) {
        this.temporaryDir = new File(dir);
    }
    
    /**
     * Called from dependency injection to acquire prefix to use in the file name of the file stored.
     * @param prefix prefix for node files
     */
    @ExcludeObfuscate
    public void setNodeFilePrefix(String prefix) {
        this.nodeFilePrefix = prefix;
    }
    
    /**
     * Called from dependency injection to acquire the node file service.
     * @param nodeFileService Node file service
     */
    @ExcludeObfuscate
    public void setNodeFileService(NodeFileService nodeFileService) {
        this.nodeFileService = nodeFileService;
    }
    
    /**
     * Handles request to get the node files from the database.
     * Stores the node file in the temporary directory and returns it.
     * @throws ORIException if an error occurs
     */
    @Override
    public ORIResponse handleRequest(ORIRequest request) throws ORIException {
        String fileName = request.getParameter("filename");
        String filePath = request.getParameter("filepath");
        String os = request.getParameter("os");
        String type = request.getParameter("type");
        
        ORIResponse response = new ORIHttpResponse();
        
        long id;
        try {
            // The id is parsed as int and widened to long, so values outside the int range are
            // rejected here.
            id = Integer.parseInt(request.getParameter("id"));
        } catch (NumberFormatException e) {
            response.setError(400);
            logger.warning("id must be number: " + request.toString());
            return response;
        }
        
        // The timestamp and id keep names unique between requests; fileName and type come from the
        // request, hence the check below.
        File nodeFile = new File(temporaryDir, nodeFilePrefix + "_" + new Date().getTime() + "_" + id 
                + "_" + type + "_" + fileName);
        // Rejects names whose path leaves the temporary directory, e.g. a fileName containing
        // "../"; the directory itself does not count here.
        if (!isInsideDirectory(temporaryDir, nodeFile)) {
            response.setError(400);
            logger.warning("Invalid file name: " + request.toString());
            return response;
        }
        logger.info("filename: '" + fileName + "' filepath: '" + filePath + "' type: '" + type 
                + "' os: '" + os + "'");
        try {
            // The service writes the node file into nodeFile before it is attached to the
            // response.
            nodeFileService.loadNodeFile(id, type, fileName, filePath, nodeFile, os);
            response.setContentFile(nodeFile);
        } catch (DBException e) {
            // Any database failure is reported as not found.
            response.setError(404);
            logger.warning("Unable to load node from database: " + e.toString());
        }
        return response;
    }
    
    /**
     * Checks whether the given file lies within the given directory.
     * @param dir directory
     * @param file file
     * @return true if the file resolves to a location inside the directory
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
