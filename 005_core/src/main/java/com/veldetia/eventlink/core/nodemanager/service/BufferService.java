package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;

import java.util.List;

/**
 * Service interface for stream_buffer and buffer_statistic table handling
 * 
 * 
 */
public interface BufferService {

    /**
     * 
     * @param stats
     *            statistics for each node
     * @throws DBException
     */
    public void addStorageStats(List<DBStruct> stats, DBDate date) throws DBException;

    /**
     * 
     * @param stats
     *            statistics for each source replication
     * @throws DBException
     */
    public void addBufferStats(List<DBStruct> stats, DBDate date) throws DBException;

    /**
     * 
     * @param daysToPreserve
     *            days to preserve
     * @throws DBException
     */
    public void cleanup(int daysToPreserve) throws DBException;
}
