package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * NodeManager log prior.
 * 
 */
@ExcludeObfuscate
public class NMLogPrior implements ORIPrior {
    
    /**
     * Directory where log-files are located.
     */
    private File logDir;
    
    /**
     * Logger.
     */
    private Logger logger = Logger.getLogger(getClass().getName());
    
    /**
     * Called from dependency injection to acquire the directory for reading NodeManager log files.
     * 
     * @param dir path to the directory where log files are located
     */
    @ExcludeObfuscate
    public void setLogDir(String dir) {
        this.logDir = new File(dir);
    }
    
    /**
     * Handles incoming request.
     * @throws ORIException if an error occurs
     */
    @Override
    public ORIResponse handleRequest(ORIRequest request) throws ORIException {
        // Get parameters.
        String fileName = request.getParameter("filename");
        
        // Init http-response.
        ORIResponse response = new ORIHttpResponse();
        
        // List files in log directory.
        if ("1".equals(request.getParameter("filelist"))) {
            ORIStruct fileList = listFiles();
            response.setContent(fileList);
        } else {
            
            // File name must be defined.
            if (fileName == null) {
                // Without filelist or filename there is nothing to serve.
                response.setError(404);
                logger.warning("ORI Server filelist or filename must be defined: " + request.toString());
                return response;
            }
            
            // Log-file; nothing is returned if it cannot be read.
            File logFile = new File(logDir, fileName);
            // The canonical-path check keeps names such as "../x" from reaching files outside the
            // log directory; if it fails or the file is unreadable, the response is left empty.
            if (logFile != null && isInsideDirectory(logDir, logFile) && logFile.canRead()) {
                // Get optional request parameters.
                String offset = request.getParameter("offset");
                String length = request.getParameter("length");
                String match = request.getParameter("match");
                String bytesFromEnd = request.getParameter("bytesfromend");
                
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
                        // A missing parameter makes parseInt throw NumberFormatException, so it
                        // keeps the default of 0 and the other parameters are still parsed; only
                        // Long.parseLong(null) throws NullPointerException.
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
                    // Negative values are clamped to 0 so the scanner never gets a negative count
                    // or offset.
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
                    response.setContentFile(logFile);
                }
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
            // Adding a separator stops a sibling such as "logs2" passing as inside "logs".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The directory itself also counts as inside.
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Method for listing files in the log directory.
     * @return struct containing list of files with relevant information on them (size, mod.date..)
     */
    private ORIStruct listFiles() {
        File[] fileList = logDir.listFiles();
        ORIStruct files = new ORIStruct();
        // Only names containing "nodemanager" followed later by "log" and ending in ".log" are
        // listed.
        Pattern pattern = Pattern.compile("nodemanager.*log");
        // listFiles returns null when the directory is missing or unreadable, which this loop does
        // not guard against.
        for (int i = 0; i < fileList.length; i++) {
            if (pattern.matcher(fileList[i].getName()).find() && fileList[i].getName().endsWith(".log")) {
                ORIStruct file = new ORIStruct();
                file.setString("name", fileList[i].getName());
                file.setString("length", fileList[i].length() + "");
                file.setString("lastmodified", fileList[i].lastModified() + "");
                files.addStruct("files", file);
            }
        }
        return files;
    }
}
