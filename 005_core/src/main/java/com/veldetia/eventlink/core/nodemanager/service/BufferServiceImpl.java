/*
 * Records node storage and stream buffer statistics and prunes old disk-space entries, using DAOs
 * and a host name injected through setters. addStorageStats turns each statistics row into a
 * timestamped storage record. addBufferStats saves a per-host buffer statistic for each row and
 * then refreshes the matching stream buffer's oldest and newest file times. Every DAO failure is
 * rethrown as a DBException carrying message code NODEMANAGER06004. The DAOs and host must be set
 * before any call, since nothing checks them for null.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dao.BufferStatisticDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.DirectoryDiskspaceDao;
import com.veldetia.eventlink.core.nodemanager.dao.NodeStorageStatisticDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamBufferDao;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatistic;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatisticId;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.NodeStorageStatistic;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.NodeStorageStatisticId;
import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class BufferServiceImpl implements BufferService {
    private BufferStatisticDao bufferStatisticDao;
    private DirectoryDiskspaceDao directoryDiskspaceDao;
    private NodeStorageStatisticDao nodeStorageStatisticDao;
    private StreamBufferDao streamBufferDao;

    public void setBufferStatisticDao(BufferStatisticDao bufferStatisticDao) {
        this.bufferStatisticDao = bufferStatisticDao;
    }

    public void setDirectoryDiskspaceDao(DirectoryDiskspaceDao directoryDiskspaceDao) {
        this.directoryDiskspaceDao = directoryDiskspaceDao;
    }

    public void setNodeStorageStatisticDao(NodeStorageStatisticDao nodeStorageStatisticDao) {
        this.nodeStorageStatisticDao = nodeStorageStatisticDao;
    }

    public void setStreamBufferDao(StreamBufferDao streamBufferDao) {
        this.streamBufferDao = streamBufferDao;
    }

    /**
     * Host name of this node; it is part of every buffer statistic key, of the key used to find
     * the stream buffer, and of the cleanup call.
     */
    private String host;
    private static Logger log = Logger.getLogger(BufferServiceImpl.class.getName());

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Each row needs NodeID, Type and Bytes, and all rows share the one time, split into local,
     * system and GMT parts with their zone values. The loop stops at the first DAO failure, so
     * later rows are not saved.
     */
    public void addStorageStats(List<DBStruct> stats, DBDate time) throws DBException {
        for (DBStruct stat : stats) {
            NodeStorageStatisticId id = new NodeStorageStatisticId(stat.getLong("NodeID"), stat.getString("Type"));

            NodeStorageStatistic storageStatistic = new NodeStorageStatistic(id, time.getLocal(), time.getLocalTZ(),
                time.getSystem(), time.getSystemTZ(), time.getGMT(), stat.getLong("Bytes"));

            try {
                nodeStorageStatisticDao.saveOrUpdate(storageStatistic);
            } catch (DaoException e) {
                throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
            }
        }
    }

    /**
     * For each row the statistic is saved before the stream buffer is updated; if the buffer is
     * missing or either save fails, the DBException ends the loop and later rows are skipped.
     */
    public void addBufferStats(List<DBStruct> stats, DBDate time) throws DBException {
        for (DBStruct stat : stats) {
            try {
                saveOrUpdateBufferStatistic(stat, time);
                updateStreamBuffer(stat);

            } catch (DaoException e) {
                throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
            }
        }
    }

    public void cleanup(int daysToPreserve) throws DBException {
        // The cutoff is now minus whole days in milliseconds, and the long literal keeps the
        // product in long range. Example: daysToPreserve 7 gives 7 × 86,400,000 = 604,800,000 ms
        // before now.
        Date date = new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24) * daysToPreserve);
        try {
            directoryDiskspaceDao.deleteOlderThan(host, date);
        } catch (DaoException e) {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }
    }

    private void saveOrUpdateBufferStatistic(DBStruct stat, DBDate time) throws DaoException {
        // The key combines this host with the row's StreamID, LinkName, WritingNodeID and
        // LinkCopyNumber; updateStreamBuffer looks up the stream buffer with the same values.
        BufferStatisticId id = new BufferStatisticId(host, stat.getLong("StreamID"), stat.getString("LinkName"),
            stat.getLong("WritingNodeID"), stat.getInt("LinkCopyNumber"));

        BufferStatistic bufferStatistic = new BufferStatistic(id, time.getLocal(), time.getLocalTZ(), time.getSystem(),
            time.getSystemTZ(), time.getGMT(), stat.getLong("Bytes"), stat.getInt("Files"));

        // Records is set only when nonzero, so a zero count leaves the entity's records value as
        // the constructor left it.
        Long records = stat.getLong("Records");
        if (records != 0) {
            bufferStatistic.setRecords(records);
        }
        log.finest("Saving:" + bufferStatistic.toString());

        bufferStatisticDao.saveOrUpdate(bufferStatistic);
    }

    private void updateStreamBuffer(DBStruct stat) throws DaoException {
        // Loads the stream buffer for the row's key; a missing entry is raised as a DaoException
        // so addBufferStats wraps it like any other DAO error.
        StreamBufferVO streamBufferVO = streamBufferDao.load(stat.getLong("StreamID"), host,
            stat.getString("LinkName"), stat.getLong("WritingNodeID"), stat.getInt("LinkCopyNumber"));

        if (streamBufferVO == null) {
            throw new DaoException(new ELMessage("Entry not found, unable to update."));
        }

        // Defaults for a row that lacks a date: the times become null and the zone values 0.
        Date oldestGMTTime = null;
        Date oldestLocalTime = null;
        Date oldestSystemTime = null;
        Integer oldestLocalTZ = 0;
        Integer oldestSystemTZ = 0;

        Date newestGMTTime = null;
        Date newestLocalTime = null;
        Date newestSystemTime = null;
        Integer newestLocalTZ = 0;
        Integer newestSystemTZ = 0;

        DBDate oldestFile = stat.getDBDate("OldestFile");
        DBDate newestFile = stat.getDBDate("NewestFile");

        if (oldestFile != null) {
            oldestGMTTime = oldestFile.getGMT();
            oldestLocalTime = oldestFile.getLocal();
            oldestSystemTime = oldestFile.getSystem();
            oldestLocalTZ = oldestFile.getLocalTZ();
            oldestSystemTZ = oldestFile.getSystemTZ();
        }

        if (newestFile != null) {
            newestGMTTime = newestFile.getGMT();
            newestLocalTime = newestFile.getLocal();
            newestSystemTime = newestFile.getSystem();
            newestLocalTZ = newestFile.getLocalTZ();
            newestSystemTZ = newestFile.getSystemTZ();
        }

        // All ten fields are written whether or not dates were present, so an absent OldestFile or
        // NewestFile clears the stored times and sets their zones to 0 rather than keeping the old
        // values.
        streamBufferVO.setOldestFileGMT(oldestGMTTime);
        streamBufferVO.setOldestFileLocal(oldestLocalTime);
        streamBufferVO.setOldestFileSystem(oldestSystemTime);
        streamBufferVO.setOldestFileLocalTZ(oldestLocalTZ);
        streamBufferVO.setOldestFileSystemTZ(oldestSystemTZ);

        streamBufferVO.setNewestFileGMT(newestGMTTime);
        streamBufferVO.setNewestFileLocal(newestLocalTime);
        streamBufferVO.setNewestFileSystem(newestSystemTime);
        streamBufferVO.setNewestFileLocalTZ(newestLocalTZ);
        streamBufferVO.setNewestFileSystemTZ(newestSystemTZ);

        streamBufferDao.saveOrUpdate(streamBufferVO);
    }
}
