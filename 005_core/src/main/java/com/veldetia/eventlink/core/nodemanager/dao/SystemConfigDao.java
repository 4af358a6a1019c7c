package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.SystemConfigVO;

/**
 * SystemConfigDao interface is used for class that will handle the storage
 * of event link configuration, and will provide operations for loading and
 * saving this data
 */
public interface SystemConfigDao {
    /**
     * Gets System configuration from database
     *
     * @return system configuration
     * @throws DaoException
     */
    public SystemConfigVO getSystemConfig() throws DaoException;

    /**
     * Saves System configuration into database
     *
     * @param sysConfig system configuration
     * @throws DaoException
     */
    public void updateSystemConfig(SystemConfigVO sysConfig) throws DaoException;


}
