package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Node log prior.
 * 
 */
@ExcludeObfuscate
public class NodeLogPrior implements ORIPrior {
    
    /**
     * System configuration for acquiring common directory structure configuration.
     */
    private HostDirectoryConfig hostDirectoryConfig;
    
    /**
     * Logger.
     */
    private Logger logger = Logger.getLogger(getClass().getName());
    
    /**
     * Sets the host directory configuration.
     * @param hostDirectoryConfig host directory configuration
     */
    @ExcludeObfuscate
    public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
        this.hostDirectoryConfig = hostDirectoryConfig;
    }
    
    /**
     * Handles incoming request.
     * @throws ORIException if an error occurs
     */
    @Override
    public ORIResponse handleRequest(ORIRequest request) throws ORIException {
        // The storage root is read on every request, so configuration changes apply without
        // restart.
        File logDir = new File(hostDirectoryConfig.getStorageRoot());
        
        // Get parameters.
        String streamID = request.getParameter("streamid");
        String nodeID = request.getParameter("nodeid");
        String fileName = request.getParameter("filename");
        
        ORIResponse response = new ORIHttpResponse();
        
        // Both StreamID and NodeID must be defined in request.
        if (streamID == null || nodeID == null) {
            response.setError(400);
            logger.warning("ORI Server StreamID or NodeID missing: " + request.toString());
            return response;
        }
        
        // List files in log directory.
        if ("1".equals(request.getParameter("filelist"))) {
            ORIStruct fileList = listFiles(streamID, nodeID);
            response.setContent(fileList);
        } else {
            // File name must be defined.
            if (fileName == null) {
                response.setError(400);
                logger.warning("ORI Server filelist or filename must be defined: " + request.toString());
                return response;
            }
            
            // Log-file.
            File logFile = new File(logDir, "/" + streamID + "/" + nodeID + "/log/" + fileName);
            File nodeLogDir = new File(logDir, streamID + "/" + nodeID + "/log");
            // Both the stream and node parts and the file name come from the request, so both
            // levels are checked against traversal.
            if (!isInsideDirectory(logDir, nodeLogDir) || !isInsideDirectory(nodeLogDir, logFile)) {
                response.setError(404);
                logger.warning("ORI Server file not found: " + request.toString());
                return response;
            }
            
            // Get optional request parameters.
            String offset = request.getParameter("offset");
            String length = request.getParameter("length");
            String match = request.getParameter("match");
            String bytesFromEnd = request.getParameter("bytesfromend");
            
            // Check if file exists.
            if (!logFile.exists() || !logFile.canRead()) {
                // File not found.
                response.setError(404);
                logger.warning("ORI Server file not found: " + request.toString());
                return response;
            }
            
            // Return file content.
            if (offset != null && length != null) {
                try {
                    // An explicit offset and length take priority over match and bytesfromend.
                    response.setContentFile(logFile, Long.parseLong(offset), Long.parseLong(length));
                } catch (NumberFormatException e) {
                    response.setError(400);
                    logger.warning("ORI Server offset or length is not number: " + request.toString());
                    return response;
                }
                
                // Return string from file content or return number of lines before and after.
            } else if (match != null) {
                int linesBefore = 0;
                int linesAfter = 0;
                long offsetValue = 0;
                boolean ignoreCase = "1".equals(request.getParameter("ignorecase"));
                try {
                    // Missing parameters make parseInt throw NumberFormatException, leaving that
                    // one at 0; only a missing offset reaching Long.parseLong
                    // throws NullPointerException.
                    linesBefore = Integer.parseInt(request.getParameter("before"));
                } catch (NumberFormatException e) {
                    // Not all parameters must be defined.
                }
                try {
                    linesAfter = Integer.parseInt(request.getParameter("after"));
                } catch (NumberFormatException e) {
                    // Not all parameters must be defined.
                }
                try {
                    offsetValue = Long.parseLong(offset);
                } catch (NumberFormatException e) {
                    // Not all parameters must be defined.
                } catch (NullPointerException e) {
                    response.setError(400);
                    logger.warning("ORI Server before, after or offset is null: " + request.toString());
                    return response;
                }
                // Negative values are clamped to 0 so the scanner never gets a negative count or
                // offset.
                if (linesBefore < 0) {
                    linesBefore = 0;
                }
                if (linesAfter < 0) {
                    linesAfter = 0;
                }
                if (offsetValue < 0) {
                    offsetValue = 0;
                }
                
                FileScanner scanner = new FileScanner(logFile);
                
                if ("1".equals(request.getParameter("previous"))) {
                    // Return string from file content and number of lines before and after.
                    response.setContent(scanner.findPrevious(match, offsetValue, linesBefore, linesAfter, ignoreCase));
                } else {
                    // Return string from file content and number of lines before and after.
                    response.setContent(scanner.findNext(match, offsetValue, linesBefore, linesAfter, ignoreCase));
                }
            } else if (bytesFromEnd != null) {
                // Return specified number of bytes from end of the file.
                long nbrOfBytes;
                long offsetValue;
                try {
                    nbrOfBytes = Long.parseLong(bytesFromEnd);
                    
                    // Calculate offset.
                    offsetValue = logFile.length() - nbrOfBytes;
                    if (offsetValue < 0) {
                        offsetValue = 0;
                    }
                } catch (NumberFormatException e) {
                    response.setError(400);
                    logger.warning("ORI Server bytesfromend is not number: " + request.toString());
                    return response;
                } catch (NullPointerException e) {
                    response.setError(400);
                    logger.warning("ORI Server bytesfromend is null: " + request.toString());
                    return response;
                }
                response.setContentFile(logFile, offsetValue, nbrOfBytes);
            } else {
                // Return whole file content.
                response.setContentFile(logFile);
            }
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
            // Adding a separator stops a sibling directory with the same name prefix from counting
            // as inside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The directory itself also counts as inside.
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Method for listing files in the log directory.
     * @param streamID StreamID
     * @param nodeID NodeID
     * @return struct containing list of files with relevant information on them (size, mod.date..)
     */
    private ORIStruct listFiles(String streamID, String nodeID) {
        File logDir = new File(hostDirectoryConfig.getStorageRoot());
        File logDirectory = new File(logDir, streamID + "/" + nodeID + "/log");
        ORIStruct files = new ORIStruct();
        // An out-of-root stream or node path yields an empty list.
        if (!isInsideDirectory(logDir, logDirectory)) {
            return files;
        }
        logger.fine("Scanning log subdirectories from directory '" + logDirectory.getAbsolutePath() + "'.");
        // Log files sit one level down, in a subdirectory per instance; listFiles returns null if
        // the log directory is missing, which yields an empty list.
        File[] fileList = logDirectory.listFiles();
        if (fileList == null) {
            return files;
        }
        for (int i = 0; i < fileList.length; i++) {
            // File.listFiles never returns "." or "..", so these name checks never exclude
            // anything; only the directory test matters.
            if (!fileList[i].getName().equals(".") && !fileList[i].getName().equals("..") && fileList[i].isDirectory()) {
                File[] logFiles = fileList[i].listFiles();
                for (int j = 0; j < logFiles.length; j++) {
                    if (logFiles[j].getName().endsWith(".log")) {
                        ORIStruct file = new ORIStruct();
                        file.setString("name", logFiles[j].getName());
                        file.setString("length", logFiles[j].length() + "");
                        // The instance is the name of the subdirectory holding the file.
                        file.setString("instance", fileList[i].getName());
                        file.setString("lastmodified", logFiles[j].lastModified() + "");
                        files.addStruct("files", file);
                    }
                }
            }
        }
        return files;
    }
}
