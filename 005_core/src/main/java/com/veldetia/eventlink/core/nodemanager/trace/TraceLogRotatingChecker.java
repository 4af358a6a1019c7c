package com.veldetia.eventlink.core.nodemanager.trace;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A checker thread for the log rotator.
 * It triggers a log rotation when the date changes.
 */
public class TraceLogRotatingChecker extends Thread {
    private TraceLogRotatingFileHandler fileHandler;
    private long lastTime;
    private GregorianCalendar gregCal;
    private int lastDate = -1;

    public TraceLogRotatingChecker(TraceLogRotatingFileHandler handler) {
        lastTime = System.currentTimeMillis();
        this.fileHandler = handler;
        // "true" makes thread as daemon: we won't have to wait for this thread at the program exit.
        this.setDaemon(true);
        gregCal = new GregorianCalendar();
        gregCal.setTime(new Date(lastTime));
        lastDate = gregCal.get(Calendar.DATE);
    }

    @Override
    public void run() {
        // Checks twice a second, so a date change rotates the file within about 0.5 s even with no
        // log traffic.
        while (!isInterrupted()) {
            try {
                sleep(500);
                gregCal.setTime(new Date(System.currentTimeMillis()));
                int date = gregCal.get(Calendar.DATE);
                if (date != lastDate) {
                    // make sure, that we do not rotate on the same date multiple times 
                    if (lastTime < gregCal.getTime().getTime()) {
                        lastDate = date;
                        lastTime = gregCal.getTime().getTime();
                        // The empty record carries the current time, so rotateLogs sees the new
                        // day.
                        fileHandler.rotateLogs(new LogRecord(Level.INFO, ""));
                    }
                }
            } catch (InterruptedException ie) {
                return;
            }
        }
    }
}
