package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.service.NodeHelpService;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Delivers node help files. Loads the file from the database into the temporary
 * directory and serves it from there.
 * 
 */
@ExcludeObfuscate
public class NodeHelpPrior implements ORIPrior {
    
    /**
     * Logger.
     */
    private Logger logger = Logger.getLogger(getClass().getName());
    
    /**
     * Temporary directory, where help files will be stored.
     */
    private File temporaryDir;
    
    /**
     * Prefix for files in temporary directory.
     */
    private String helpFilePrefix;
    
    /**
     * Help service.
     */
    private NodeHelpService nodeHelpService;
    
    /**
     * Init method.
     * Check the directory for old help files and remove those.
     */
    public void init() {
        // A failure to create the directory is only logged; later writes into it will then fail.
        if (!temporaryDir.exists() && !temporaryDir.mkdir()) {
            logger.warning("Unable to create directory for rejected temprary help files: " + temporaryDir);
        }
        
        // Delete old help files from temporary directory.
        File[] files = temporaryDir.listFiles();
        if (files == null) {
            return;
        }
        for (int j = 0; j < files.length; j++) {
            // Only files with the help prefix are deleted, leaving other files in a shared
            // directory alone.
            if (files[j].getName().startsWith(helpFilePrefix)) {
                if (!files[j].delete()) {
                    logger.warning("Unable to delete file: " + files[j].toString());
                }
            }
        }
    }
    
    /**
     * Called from dependency injection to get the prefix for help file name.
     * @param prefix prefix for files
     */
    @ExcludeObfuscate
    public void setHelpFilePrefix(String prefix) {
        this.helpFilePrefix = prefix;
    }
    
    /**
     * Called from dependency injection to acquire the directory for saving help files.
     * @param dir path to the directory where help files are stored
     */
    @ExcludeObfuscate
    public void setTemporaryDir(String dir) {
        this.temporaryDir = new File(dir);
    }

    /**
     * Setter injector for node help service.
     * @param nodeHelpService node help service
     */
    @ExcludeObfuscate
    public void setNodeHelpService(NodeHelpService nodeHelpService) {
        this.nodeHelpService = nodeHelpService;
    }

    /**
     * Handles request to get the help files from the database.
     * Stores the help file in the temporary directory and returns it.
     * @throws ORIException if an error occurs
     */
    @Override
    public ORIResponse handleRequest(ORIRequest request) throws ORIException {
        String type = request.getParameter("type");
        String file = request.getParameter("file");
        
        ORIResponse response = new ORIHttpResponse();
        
        int id;
        try {
            // A missing id also reaches this catch, since parseInt throws NumberFormatException on
            // null.
            id = Integer.parseInt(request.getParameter("id"));
        } catch (NumberFormatException e) {
            response.setError(400);
            logger.warning("id must be number: " + request.toString());
            return response;
        }
        
        // The timestamp and id make each stored name unique; type and file come from the request,
        // so the result is checked below.
        File helpFile = new File(temporaryDir, helpFilePrefix + "_" + new Date().getTime() + "_" + id
                + "_" + type + "_" + file);
        // Rejects any name whose canonical path leaves the temporary directory.
        if (!isInsideDirectory(temporaryDir, helpFile)) {
            response.setError(400);
            logger.warning("Invalid file name: " + request.toString());
            return response;
        }
        try {
            nodeHelpService.loadNodeHelp(id, type, file, helpFile);
            response.setContentFile(helpFile);
        } catch (DBException e) {
            // Database failures here give 500, unlike the 404 used for node files.
            response.setError(500);
            logger.warning("Unable to load help from database: " + e.toString());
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
