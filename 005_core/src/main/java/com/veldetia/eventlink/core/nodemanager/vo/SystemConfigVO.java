/*
 * Maps one row of EL_SYSTEM_CONFIG, holding settings read through plain getters: a time zone name,
 * several numeric limits, an alarm dispatcher host and port, a warnings switch and an optional
 * threshold. The id is assigned by the caller, and equality and hashing use only that id.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_SYSTEM_CONFIG")
public class SystemConfigVO implements
    Serializable
{
    @Id
    @Column(name = "SYSTEMCONFIGID", unique = true, nullable = false, precision = 22, scale = 0)
    private long systemConfigId;

    /**
     * Stored as text of at most 50 characters; nothing here parses or checks it as a time zone.
     */
    @Column(name = "SYSTEMTIMEZONE", nullable = false, length = 50)
    private String systemTimeZone;

    @Column(name = "DIAGFILES", nullable = false)
    private int diagFiles;

    /**
     * A long, unlike the other numeric limits here, so its value can go beyond the int range.
     */
    @Column(name = "DIAGROWSPERFILE", nullable = false)
    private long diagRowsPerFile;

    @Column(name = "DATAZEROTHRESHOLD", nullable = false)
    private int dataZeroThreshold;

    /**
     * The only nullable text column in this class, so this may be null even though the port always
     * holds a number.
     */
    @Column(name = "ALARMDISPATCHERHOST", length = 200)
    private String alarmDispatcherHost;

    @Column(name = "ALARMDISPATCHERPORT", nullable = false)
    private int alarmDispatcherPort;

    /**
     * columnDefinition shapes generated DDL only; how the boolean is encoded in the one-character
     * column is left to Hibernate.
     */
    @Column(name = "SENDWARNINGS", nullable = false, columnDefinition = "CHAR(1)")
    private boolean sendWarnings;

    @Column(name = "EXECLOGDAYS", nullable = false, precision = 22, scale = 0)
    private int execLogDays;

    /**
     * The column is nullable, so the field is a Long; the getter returns 0 when no value is
     * stored.
     */
    @Column(name = "TRSWARNINGTHRESHOLD", precision = 22, scale = 0)
    private Long trsWarningThreshold;

    public long getSystemConfigId()
    {
        return systemConfigId;
    }

    public String getSystemTimeZone()
    {
        return systemTimeZone;
    }

    public int getDiagFiles()
    {
        return diagFiles;
    }

    public long getDiagRowsPerFile()
    {
        return diagRowsPerFile;
    }

    public int getDataZeroThreshold()
    {
        return dataZeroThreshold;
    }

    public String getAlarmDispatcherHost()
    {
        return alarmDispatcherHost;
    }

    public int getAlarmDispatcherPort()
    {
        return alarmDispatcherPort;
    }

    public boolean getSendWarnings()
    {
        return sendWarnings;
    }

    public int getExecLogDays()
    {
        return execLogDays;
    }

    /**
     * A stored 0 and a missing value both come back as 0L, so callers cannot tell them apart.
     */
    public long getTrsWarningThreshold()
    {
        return trsWarningThreshold == null ? 0L : trsWarningThreshold.longValue();
    }

    public void setSystemConfigId(long systemConfigId)
    {
        this.systemConfigId = systemConfigId;
    }

    public void setSystemTimeZone(String systemTimeZone)
    {
        this.systemTimeZone = systemTimeZone;
    }

    public void setDiagFiles(int diagFiles)
    {
        this.diagFiles = diagFiles;
    }

    public void setDiagRowsPerFile(long diagRowsPerFile)
    {
        this.diagRowsPerFile = diagRowsPerFile;
    }

    public void setDataZeroThreshold(int dataZeroThreshold)
    {
        this.dataZeroThreshold = dataZeroThreshold;
    }

    public void setAlarmDispatcherHost(String alarmDispatcherHost)
    {
        this.alarmDispatcherHost = alarmDispatcherHost;
    }

    public void setAlarmDispatcherPort(int alarmDispatcherPort)
    {
        this.alarmDispatcherPort = alarmDispatcherPort;
    }

    public void setSendWarnings(boolean sendWarnings)
    {
        this.sendWarnings = sendWarnings;
    }

    public void setExecLogDays(int execLogDays)
    {
        this.execLogDays = execLogDays;
    }

    /**
     * The long argument is boxed, so this setter never stores null. The field becomes null only
     * when Hibernate loads it from an empty column.
     */
    public void setTrsWarningThreshold(long trsWarningThreshold)
    {
        this.trsWarningThreshold = trsWarningThreshold;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // For systemConfigId 1 the result is 31 * 1 + 1 = 32.
        result = PRIME * result + Long.valueOf(systemConfigId).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SystemConfigVO other = (SystemConfigVO) obj;
        // Only the ids are compared, so two objects with the same id but different settings are
        // equal.
        if (systemConfigId != other.systemConfigId)
            return false;
        return true;
    }
}
