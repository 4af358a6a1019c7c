package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.SystemConfigVO;

/**
 * SystemConfigDaoImpl class implements SystemConfigDao interface using O/R mapping.
 */
@ExcludeObfuscate
public class SystemConfigDaoImpl extends AbstractDao implements SystemConfigDao {

    /**
     * This is the key of the single configuration row read by getSystemConfig. It must be set
     * before loading.
     */
    private long systemConfigID;

    /**
     * Gets system config ID
     *
     * @return system config ID
     */
    public long getSystemConfigID() {
        return systemConfigID;
    }

    /**
     * Sets system config ID
     *
     * @param systemConfigID system config ID
     */
    @ExcludeObfuscate
    public void setSystemConfigID(long systemConfigID) {
        this.systemConfigID = systemConfigID;
    }

    public SystemConfigDaoImpl() {
        super();
    }

    /**
     * The configuration row is loaded by the ID set through setSystemConfigID. Null is returned
     * when no row has that ID.
     */
    public SystemConfigVO getSystemConfig() throws DaoException{
    	Object obj = super.load(SystemConfigVO.class, systemConfigID);
    	return obj == null ? null : (SystemConfigVO)obj;
    }

    public void updateSystemConfig(SystemConfigVO sysConfig) throws DaoException {
    	super.update(sysConfig);
    }

}
