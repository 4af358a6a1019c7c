/*
 * Exports one rejected storage file to CSV on request. handleRequest checks that the node,
 * storage, slot and file exist and that the root is ready, then queues a
 * CSVRejectedStorageExporter on the task pool and answers with the directory and name of the CSV
 * target. The exporter receives the source file, an intermediate .txt target in temporaryDir and
 * the .csv target in downloadDir. A FutureCollector thread keeps polling the pool. The constructor
 * creates and initialises the pool; the directory setters must run before init(), which empties
 * both directories and starts the pool and collector, and init() must run before handleRequest.
 */
package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.csv.CSVRejectedStorageExporter;
import com.veldetia.eventlink.core.nodemanager.execution.ExecutionTaskPool;
import com.veldetia.eventlink.core.nodemanager.execution.ExecutionTaskPoolImpl;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorage;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageFile;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageNode;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageRoot;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageSlot;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

@ExcludeObfuscate
public class DownloadCSVRejectStorageFilePrior implements ORIPrior {

    private Logger logger = Logger.getLogger(getClass().getName());
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Created and initialised in the constructor. FutureCollector reads this field on every pass,
     * so a pool set later through setTaskPool is the one it polls.
     */
    private ExecutionTaskPool<CSVRejectedStorageExporter, Boolean> taskPool = null;
    private RejectedStorageRoot rejectedStorageRoot = null;
    /**
     * Holds intermediate r_export_ text files and is emptied completely in init.
     */
    private File temporaryDir = null;
    /**
     * Receives the CSV files named in responses and is likewise emptied completely in init.
     */
    private File downloadDir = null;
    /**
     * The FutureCollector created in the constructor; it is started only by init.
     */
    private Thread thread = null;

    public DownloadCSVRejectStorageFilePrior() {
        this.taskPool = new ExecutionTaskPoolImpl<CSVRejectedStorageExporter, Boolean>();
        this.thread = new FutureCollector();

        try {
            this.taskPool.init();
        } catch (Exception e) {
            // A failure in taskPool.init() is only logged, and the prior keeps that pool.
            logger.warning(e.getMessage());
        }

    }


    @ExcludeObfuscate
    public void init() {
        // Creating temporary dir if it doesn't exist
        if (!temporaryDir.exists() && !temporaryDir.mkdir()) {
            logger.warning("Unable to create directory for rejected storage exports: [" + temporaryDir + "]");
        }

        if (!downloadDir.exists() && !downloadDir.mkdir()) {
            logger.warning("Unable to create directory for CSV rejected storage downloads: [" + downloadDir + "]");
        }

        File[] tempFiles = temporaryDir.listFiles();
        File[] downloadFiles = downloadDir.listFiles();

        // Every file in each directory is deleted, not just earlier exports, so neither directory
        // should hold other data. listFiles returns null for a missing directory, and that case is
        // skipped.
        if (tempFiles != null && tempFiles.length > 0) {
            for (File file : tempFiles) {
                if (!file.delete()) {
                    logger.warning("Unable to delete file: [" + file.toString() + "] from directory [" + temporaryDir + "]");
                }
            }
        }

        if (downloadFiles != null && downloadFiles.length > 0) {
            for (File file : downloadFiles) {
                if (!file.delete()) {
                    logger.warning("Unable to delete file: [" + file.toString() + "] from directory [" + downloadDir + "]");
                }
            }
        }

        // The pool and collector start only here. A second init call would start the same thread
        // again, which Thread.start rejects with IllegalThreadStateException.
        this.taskPool.start();
        this.thread.start();

    }

    @Override
    public ORIResponse handleRequest(ORIRequest request) throws ORIException {
        ORIResponse response = new ORIHttpResponse();

        long nodeID = 0;
        try {
            // A missing nodeid also lands here, because Long.parseLong(null) throws
            // NumberFormatException.
            nodeID = Long.parseLong(request.getParameter("nodeid"));
        } catch (NumberFormatException e) {
            response.setError(400);
            logger.warning("nodeid must be number: " + request.toString());
            return response;
        }

        String storage = request.getParameter("storagename");
        String slot = request.getParameter("slot");
        String fileId = request.getParameter("fileid");
        
        if (storage == null) {
            response.setError(400);
            logger.warning("ORI Server correction, storagename must be given: " + request.toString());
            return response;
        }

        if (slot == null) {
            response.setError(400);
            logger.warning("ORI Server correction, slot must be given: " + request.toString());
            return response;
        }
        
        if (fileId == null) {
            response.setError(400);
            logger.warning("ORI Server correction, fileId must be given: " + request.toString());
            return response;
        }
        
        // Each level is resolved in turn, and a missing level gives 404. Readiness is checked only
        // afterwards, so an unknown item reports 404 even while the root is not ready.
        RejectedStorageNode rejectedStorageNode = this.rejectedStorageRoot.getNode(nodeID);

        if (rejectedStorageNode == null) {
            response.setError(404);
            logger.warning("Node doesn't exist: " + request.toString());
            return response;
        }
        
        RejectedStorage rejectedStorage = rejectedStorageNode.getStorage(storage);
        if (rejectedStorage == null) {
            response.setError(404);
            logger.warning("Storage doesn't exist: " + request.toString());
            return response;
        }
        
        RejectedStorageSlot rejectedStorageSlot = rejectedStorage.getSlot(slot);

        if (rejectedStorageSlot == null) {
            response.setError(404);
            logger.warning("Slot doesn't exist: " + request.toString());
            return response;
        }
        
        RejectedStorageFile rejectedStorageFile = rejectedStorageSlot.getFile(fileId);

        if (rejectedStorageFile == null) {
            response.setError(404);
            logger.warning("File doesn't exist: " + request.toString());
            return response;
        }
        
        if (!this.rejectedStorageRoot.isReady()) {
            response.setError(503, "Storage is not ready");
            logger.warning("ORI Server storage not ready: " + request.toString());
            return response;
        }

        rejectedStorageSlot.refresh();
        
        // Both targets take the source file name followed by an underscore and a yyyyMMddHHmmss
        // timestamp. The intermediate one adds an r_export_ prefix and ends in .txt, while the
        // download target ends in .csv.
        File r_export_target = new File(temporaryDir,getTargetNewFileName("r_export_"+rejectedStorageFile.getFile().getName(),"txt"));
        File target = new File(downloadDir, getTargetNewFileName(rejectedStorageFile.getFile().getName(),"csv"));
        
        try {
            // An IOException from the exporter constructor is answered with 404, and nothing is
            // queued.
            CSVRejectedStorageExporter exporter = new CSVRejectedStorageExporter(rejectedStorageFile.getFile(),r_export_target,target);
            this.taskPool.addToQueue(exporter);
        } catch (IOException e) {
            response.setError(404, "File doesn't exist");
            logger.warning(e.getMessage());
            return response;
        }

        // The body gives the download directory as Path and the CSV name as File, not the file's
        // content.
        ORIStruct struct = new ORIStruct();
        struct.setString("Path", target.getParent());
        struct.setString("File", target.getName());
        response.setContent(struct);
        
        return response;
    }

    /**
     * Builds prefix + "_" + current local time in DATE_FORMAT + "." + suffix, using a new
     * SimpleDateFormat on each call.
     */
    private String getTargetNewFileName(String prefix, String suffix) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return prefix + "_" + sdf.format(cal.getTime()) +"."+suffix;
    }

    public RejectedStorageRoot getRejectedStorageRoot() {
        return rejectedStorageRoot;
    }

    @ExcludeObfuscate
    public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) {
        this.rejectedStorageRoot = rejectedStorageRoot;
    }

    public File getTemporaryDir() {
        return temporaryDir;
    }

    @ExcludeObfuscate
    public void setTemporaryDir(File temporaryDir) {
        this.temporaryDir = temporaryDir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    @ExcludeObfuscate
    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }


    public ExecutionTaskPool<CSVRejectedStorageExporter, Boolean> getTaskPool() {
        return taskPool;
    }


    public void setTaskPool(ExecutionTaskPool<CSVRejectedStorageExporter, Boolean> taskPool) {
        this.taskPool = taskPool;
    }

    /**
     * Calls pollFromQueue on the outer taskPool field, waits 12000 ms between calls, and stops
     * only when interrupted.
     */
    class FutureCollector extends Thread {
        @Override
        public void run() {
            // This loop runs until the thread is interrupted. Every 12 seconds it polls the queue
            // for finished exports.
            while(true) {
                try {
                    taskPool.pollFromQueue();
                    Thread.sleep(12000);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before run returns, so the interruption stays
                    // visible on this thread.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

}
