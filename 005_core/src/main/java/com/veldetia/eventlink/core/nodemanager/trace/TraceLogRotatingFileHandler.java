package com.veldetia.eventlink.core.nodemanager.trace;

import com.veldetia.cs.util.io.BufferedRandomAccessFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 *
 * The TraceLogRotatingFileHandler rotates the log file when the date changes
 * and, optionally, on line count, file size or file age. Old log files can be
 * removed after a configured number of days.
 *
 * In logdir will create log files formed from prefix+date+sequential number+extension.
 * (Example: app_20120509_0.log)
 */
public class TraceLogRotatingFileHandler extends Handler {

    /*
     * this is the default naming: prefix+date+sequentialNumber
     * appPrefix_date_sequence_number
     */
    public final static int LOG_DATE_SEQ = 1;
    /*
     * this is the second possible naming: prefix+date+time+sequentialNumber
     * appPrefix_date_time_sequence_number
     */
    public final static int LOG_DATE_STIME_SEQ = 2;
    /* this is the third possible naming: just prefix+date */
    public final static int LOG_DATE = 3;
    /**
     * Equals 3 600 000 ms per hour.
     */
    private final static int HOURS_TO_MILLIS = 60 * 60 * 1000;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    // a cached instance of today
    private GregorianCalendar cal = new GregorianCalendar();

    private String postfix = ".log";
    private String prefix = "prefix";
    private String logDir = ".";
    private StreamHandler handler;
    private int maxLineCount = -1;
    private int currentLineCount = 0;
    private long maxSize = -1;
    
    /**
     * Byte count already in a file that is appended to, so size-based rotation includes earlier
     * content.
     */
    private long initialSize = 0;
    
    private long maxAge = -1;
    private long currentFileOpened = 0;

    // for the naming of the log file
    private int currentSequenceNumber = 0;
    private int logNameConvention = LOG_DATE_SEQ;
    // for performance enhancement
    private boolean useBuffering = false;
    // the rotator thread
    private TraceLogRotatingChecker logchecker;
    // the last log record timestamp
    private long lastLogging = -1;
    /**
     * Starts at -1 so the first publish always "changes date" and opens the first file.
     */
    private int lastRotateDate = -1;
    private long lastRotateTime = -1;
    // be default we don't delete old log files 
    private int maxLogFileAge = -1;

    private MeteredStream metered;
    

    /** log should be appended ? */
    private boolean append = false;
    
    /**
     * Initialize the log rotator, using the name conventions provided as parameter
     * @see #LOG_DATE_SEQ
     * @see #LOG_DATE_STIME_SEQ
     * @see #LOG_DATE
     * @param logDir The output directory for all the log files
     * @param prefix The log prefix (application name, or something)
     */
    public TraceLogRotatingFileHandler(final String logDir, final String prefix, final int logNameMode, boolean append) {
        this.logDir = logDir;
        this.prefix = prefix;
        setLogNameConvention(logNameMode);
        this.append = append;
        startLogChecker();
    }

    /**
     * Writes a LogRecord to the output sink. 
     *
     * @param record LogRecord
     */
    @Override
    public synchronized void publish(LogRecord record) {
        // The file is opened lazily: handler stays null until the first rotateLogs call here.
        if (null != record && false != isLoggable(record)) {
            rotateLogs(record);
            if (null == handler) {
                return;
            }
            handler.publish(record);
            if( ! useBuffering) {
                // Without buffering, each record is flushed at once, so lines survive a crash.
                flush();
            }
            currentLineCount++;            
            lastLogging = record.getMillis();
        }
    }

    /**
     * Sets the buffering for the underlying StreamHandler, 
     * enabling this will increase the performance
     * @param buffering use buffering or not ?
     */
    public void enableBuffering(boolean buffering) {
        this.useBuffering = buffering;
    }

    /**
     * Limits the number of lines in one file, -1 for unlimited 
     * @param maxLineCount The maximum number of lines in one file
     */
    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
        if (logNameConvention == LOG_DATE) {
            setLogNameConvention(LOG_DATE);
        }
    }

    /**
     * Time based log rotation, -1 for unlimited
     * (In hours)
     * @param maxAgeInhours Number of hours after which the file is rotated
     */
    public void setMaxAge(int maxAgeInhours) {
        // An int multiply: above about 596 hours the product overflows before the cast.
        this.maxAge = (long) (maxAgeInhours * HOURS_TO_MILLIS);
    }

    /**
     * Size based log rotation. The maxSize is limiting (-1 is unlimited) the
     * "main" file size (in KBytes), if exceeds it will rotate the logs.
     * @param maxSize Threshold log size for rotation.
     */
    public void setMaxSize(long maxSize) {
        // Value is in KBytes, so for example 1024 becomes 1 048 576 bytes; -1 becomes -1024, and
        // any value of 0 or less disables size rotation.
        this.maxSize = maxSize * 1024; // we use bytes internally
        if (logNameConvention == LOG_DATE) {
            setLogNameConvention(LOG_DATE);
        }
    }

    /**
     * Getter for the max line count - no rotation on lines if -1
     * @return Max number of lines
     */
    public int getMaxLineCount() {
        return maxLineCount;
    }

    /**
     * Getter for max age of the log file
     * @return Max age in hours
     */
    public int getMaxAge() {        
        if(maxAge > 0) {
            // The cast binds before the division, so this truncates maxAge to int first.
            return (int) maxAge / HOURS_TO_MILLIS;            
        }
        return -1;
    }

    /**
     * Getter for the max size in KBytes - <=0 means unlimited
     * @return Max file size in KBytes
     */
    public long getMaxSize() {
        return maxSize / 1024; 
    }

    @Override
    public void setFormatter(Formatter formatter) {
        super.setFormatter(formatter);
        if (null != handler) {
            handler.setFormatter(formatter);
        }
    }

    @Override
    public Formatter getFormatter() {
        return super.getFormatter();
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if(null != handler) {
            handler.setLevel(level);
        }
    }

    /**
     * How much days to keep the generated log files
     * @param maxAge Number of days the scrubber will keep old log files
     */
    public void setMaxLogFileAge(int maxAge) {
        this.maxLogFileAge = maxAge;
    }

    /**
     * Getter for the max log file age in days
     * @return Maximum log life in days
     */
    public int getMaxLogFileAge() {
        return this.maxLogFileAge;
    }

    /**
     * Getter for the prefix
     * @return prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Getter for the post fix
     * @return Current postfix
     */
    public String getPostfix() {
        return postfix;
    }

    /**
     * Shuts down the checker thread and the log file handlers
     */
    @Override
    public void close() {
        LogRecord record = new LogRecord(Level.INFO, "Logging stopped");
        Object[] params = new Object[4];
        params[0] = 0L;
        params[1] = 0L;
        params[2] = "NM";
        params[3] = "L";
        record.setParameters(params);
        
        // Writes the closing line, which may itself rotate the file, before the checker thread
        // stops.
        publish(record);
        logchecker.interrupt();
        if(null != handler) {
            handler.close();
        }
    }

    /**
     * Flushes the stream handler in case of buffering
     */
    @Override
    public void flush() {
        if(null != handler) {
            handler.flush();
        }
    }

    /**
     * Rotates the log files if necessary 
     */
    protected synchronized boolean rotateLogs(LogRecord record) {
        /*
         * If we need to do something check if the date changed! If it changed
         * reset the count clear the numbering clean up old logs and create a
         * new log to work with!
         */
        boolean dateChanged = false;
        long now = record.getMillis();
        cal.setTimeInMillis(now);
        int day = cal.get(Calendar.DATE);
        if (day != lastRotateDate) {
            // Skips a record with an earlier time than the last rotation, so out-of-order times do
            // not open a new file.
            if (now > lastRotateTime) {
                dateChanged = true;
                currentSequenceNumber = 0;
                lastRotateDate = day; 
            }
        }  
        
        if (dateChanged || (null == handler) ||
             ((0 < this.maxLineCount) && (currentLineCount > (this.maxLineCount-1))) ||
             ((0 < this.maxSize) && (metered.written > this.maxSize)) || 
             ((this.maxAge > 0) && (System.currentTimeMillis() - currentFileOpened > this.maxAge))) {                     
            if(updateHandler()){
                cleanUpOldOnes();
                // Updated only on success; if the open fails, the old handler keeps being used.
                lastRotateTime = now;
                return true;
            }
        }
        return false;
    }

    /*
     * Rotation happened, we should do some handler stuff
     */
    private boolean updateHandler() {
        String newLogFileName;
        // Only the first open with append set reuses the newest existing file; later rotations
        // always start a new file.
        if (handler == null && append) {
            newLogFileName = getCurrLogFileName();
        }  else {
            newLogFileName = getNewLogFileName();
        }
        
        // Must run before createHandler, which seeds the MeteredStream with initialSize.
        initMetrics(newLogFileName);
        
        StreamHandler newHandler = createHandler(newLogFileName);
        if (newHandler == null) {
            return false;
        }
        newHandler.setLevel(getLevel());
        
        if (handler != null) {
            LogRecord record = new LogRecord(Level.INFO, "Log is rotated");
            Object[] params = new Object[4];
            params[0] = 0L;
            params[1] = 0L;
            params[2] = "NM";
            params[3] = "L";
            record.setParameters(params);            
            // Both files record the handover: the old file is closed with a note, and the new one
            // starts with one.
            handler.publish(record);
            
            handler.flush();
            handler.close();

            LogRecord record2 = new LogRecord(Level.INFO, "Log was rotated");
            Object[] params2 = new Object[4];
            params2[0] = 0L;
            params2[1] = 0L;
            params2[2] = "NM";
            params2[3] = "L";
            record2.setParameters(params2);
            newHandler.publish(record2);
        }
        
        handler = newHandler;
        
        return true;
    }

    private StreamHandler createHandler(String newLogFileName) {
        StreamHandler newHandler;
        try {          
            File newFile = new File(logDir, newLogFileName);
            
            // Always opened in append mode; a new name ensures a fresh file when append is off.
            OutputStream stream = new FileOutputStream(newFile, true);
            if (useBuffering) {
                stream = new BufferedOutputStream(stream);
            }
            metered = new MeteredStream(stream, initialSize);
            
            currentFileOpened = System.currentTimeMillis();
            newHandler = new StreamHandler(metered, getFormatter());
        } catch (IOException ioe) {
            reportError("Failed to construct new FileHandler", ioe, ErrorManager.OPEN_FAILURE);
            return null;
        }
        return newHandler;
    }

    /*
     * Composes the new file name, based on configuration
     */
    private String getNewLogFileName() {
        StringBuffer result = null;
        boolean next_free_found = false;
        while (!next_free_found) {
            result = new StringBuffer();

            //check if daily only
            if (this.logNameConvention == LOG_DATE_SEQ) { // default
                // appPrefix_date_sequence_number.log
                result.append(this.prefix);
                result.append('_');
                result.append(getCurrDate());
                result.append('_');
                result.append(this.currentSequenceNumber);
            } else if (this.logNameConvention == LOG_DATE_STIME_SEQ) {
                // appPrefix_date_time_sequence_number.log
                result.append(this.prefix);
                result.append('_');
                result.append(getCurrDate());
                result.append('_');
                result.append(getCurrTime());
                result.append('_');
                result.append(this.currentSequenceNumber);
            } else {
                result.append(this.prefix);
                result.append('_');
                result.append(getCurrDate());
            }
            result.append(this.postfix);
            
            File file = new File(this.logDir, result.toString());
            // LOG_DATE has no sequence number, so it reuses the day's file instead of looping
            // forever.
            if ((false != file.exists()) && (this.logNameConvention != LOG_DATE)) {
                this.currentSequenceNumber++;
            } else {
                next_free_found = true;
            }
        }
       
        return result.toString();
    }

    private String getCurrLogFileName() {
        if(logNameConvention == LOG_DATE) {
            return createLogFileName();
        }
        String previous = null;
        String current = null; 
        // Walks up to the first missing sequence number and then steps back one, giving the
        // highest file that exists, or seq 0 if none exist.
        while (true) {
            current = createLogFileName();
            File file = new File(logDir, current);
            if (false == file.exists()) {
                break;
            }
            this.currentSequenceNumber ++;
            previous = current;
        }
        if (previous != null) {
        	this.currentSequenceNumber --;
        	return previous;
        }
        return current;
    }

    private void initMetrics(String filename) {
        try {
            File file = new File(logDir, filename);
            if (file.exists()) {
                if (maxLineCount > 0) {
                    BufferedRandomAccessFile raf = new BufferedRandomAccessFile(file.getAbsolutePath(), "r");
                    while (raf.getNextLine(true) != null) {
                        // Adds to the current count without resetting it first, so the existing
                        // lines are added on top of the earlier value.
                        currentLineCount++; 
                    }
                    raf.close();
                } 
                if (maxSize > 0) {
                    initialSize = file.length();
                }
            } else {
                currentLineCount = 0;
                initialSize = 0;
            }
        } catch (Exception e) {
            // metrics are left unchanged on failure
        }        
    }
    
    /*
     * Composes the new file name, based on configuration
     */
    private String createLogFileName() {
        StringBuffer result = new StringBuffer();
        
        //check if daily only
        if (this.logNameConvention == LOG_DATE_SEQ) { // default
            // appPrefix_date_sequence_number.log
            result.append(this.prefix);
            result.append('_');
            result.append(getCurrDate());
            result.append('_');
            result.append(this.currentSequenceNumber);
        } else if (this.logNameConvention == LOG_DATE_STIME_SEQ) {
            // appPrefix_date_time_sequence_number.log
            result.append(this.prefix);
            result.append('_');
            result.append(getCurrDate());
            result.append('_');
            result.append(getCurrTime());
            result.append('_');
            result.append(this.currentSequenceNumber);
        } else {
            result.append(this.prefix);
            result.append('_');
            result.append(getCurrDate());
        }
        result.append(this.postfix);
        return result.toString();
    }

    /*
     * Deletes the old log files
     */
    protected synchronized void cleanUpOldOnes() {
        // A value of 0 or less keeps log files forever.
        if (this.maxLogFileAge <= 0) {
            return;
        }
        final String prefix = this.prefix;
        File dir = new File(this.logDir);
        
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1 * maxLogFileAge);
        
        final Date lastDateLimit = cal.getTime();
        File oldLogFiles[] = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                if (filename.startsWith(prefix) && filename.length() >= prefix.length() + 1 + 8) {
                    // Expects "<prefix>_yyyyMMdd" directly after the prefix; a shorter name is
                    // skipped.
                    String dateStr = filename.substring(prefix.length() + 1, prefix.length() + 1 + 8);
                    try {
                        // SimpleDateFormat is lenient and not thread-safe, so it is shared only
                        // under this handler's lock.
                        Date date = dateFormat.parse(dateStr);
                        if (date.before(lastDateLimit)) {
                            return true;
                        }
                    } catch (ParseException pe) {
                    }
                }
                return false;
            }
        });
        
        for (int i = 0; i < oldLogFiles.length; i++) {
            try {
                oldLogFiles[i].delete();
            } catch (Exception e) {
                // files that cannot be deleted are skipped
            }
        }
    }

    /*
     * Generates a string representation based on the current date
     */
    private String getCurrDate() {
        try {
            // cal holds the time of the record that caused the rotation, so file names follow
            // record time, not wall time.
            return dateFormat.format(cal.getTime());
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /*
     * Generates a string representation based on the current time
     */
    private String getCurrTime() 
    {
        StringBuffer buffer = new StringBuffer();
        
        int new_hour   = cal.get(Calendar.HOUR_OF_DAY);
        int new_minute = cal.get(Calendar.MINUTE);
        
        // Zero-pads to HHmm, for example 9:05 gives "0905".
        if(new_hour < 10) {
            buffer.append('0');
        }
        buffer.append(new_hour);
            
        if(new_minute < 10) {
            buffer.append('0');
        }
        buffer.append(new_minute);
            
        return buffer.toString();
    }
    

    /*
     * Sets the log convention
     */
    private void setLogNameConvention(int logNameMode) {
        // maxLineCount is still -1 when the constructor calls this, so LOG_DATE is kept there;
        // the line and size setters call this again.
        if(((-1 != maxLineCount) || (0 < maxSize)) && (logNameMode == LOG_DATE) ) {
            logNameConvention = LOG_DATE_SEQ;
        }
        else {
            logNameConvention = logNameMode;
        }
    }

    /**
     * Setter for the prefix
     * @param prefix The name of the log file without extension.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Setter for the post fix
     * @param postfix The extension of the log file.
     */
    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }
    
    private void startLogChecker() {
        logchecker = new TraceLogRotatingChecker(this);
        // Starts a non-daemon-blocking thread for every handler; close() interrupts it.
        logchecker.setName("RotatingLogChecker_" + prefix);
        logchecker.start();
    }

    private class MeteredStream extends OutputStream {

        OutputStream out;
        /**
         * Counts bytes handed to the buffer, not bytes flushed to disk, so size checks run ahead
         * of the file length when buffering is on.
         */
        long written;

        MeteredStream(OutputStream out, long written) {
            this.out = out;
            this.written = written;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            written++;
        }

        @Override
        public void write(byte buff[]) throws IOException {
            out.write(buff);
            written += buff.length;
        }

        @Override
        public void write(byte buff[], int off, int len) throws IOException {
            out.write(buff, off, len);
            written += len;
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }
}
