/*
 * Turns a load-average record into a HostCpuload entity, saves it through the DAO, and purges the
 * host's older rows. Each row is keyed by the configured host and the sample's GMT time. Both
 * setters must be called before saveData or cleanup. DAO failures are rethrown as DBException with
 * message code NODEMANAGER06004.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostCpuloadDao;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.HostCpuload;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.HostCpuloadId;

import java.math.BigDecimal;
import java.util.Date;

public class CpuStatServiceImpl implements CpuStatService
{
	private HostCpuloadDao hostCpuloadDao;
	private String host;
	
	
	/**
	 * @param hostCpuloadDao the hostCpuloadDao to set
	 */
	public void setHostCpuloadDao(final HostCpuloadDao hostCpuloadDao)
	{
		this.hostCpuloadDao = hostCpuloadDao;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(final String host)
	{
		this.host = host;
	}

	/*
	(non-Javadoc)
	@see com.veldetia.eventlink.core.nodemanager.service.CpuStatService#saveData(DBStruct loadAverages)
	 */
	public void saveData(final DBStruct loadAverages) throws DBException
	{
		// The record's Date field supplies both the key time (GMT) and the local and system time
		// columns stored with the row.
		DBDate time = loadAverages.getDBDate("Date");
		HostCpuloadId hostCpuloadId = new HostCpuloadId(host, time.getGMT());
		
		// Constructor arguments are positional: the 1, 5 and 15 minute averages, then local time
		// and zone, then system time and zone.
		HostCpuload hostCpuload = new HostCpuload(hostCpuloadId,
				new BigDecimal(loadAverages.getDouble("LoadAverage1")), new BigDecimal(loadAverages.getDouble("LoadAverage5")),
				new BigDecimal(loadAverages.getDouble("LoadAverage15")), time.getLocal(), time.getLocalTZ(),
				time.getSystem(), time.getSystemTZ());
		
		try
		{
			hostCpuloadDao.save(hostCpuload);
		}
		catch (DaoException e)
		{
			throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
		}
	}
	/*
	(non-Javadoc)
	@see com.veldetia.eventlink.core.nodemanager.service.CpuStatService#cleanup(int daysToPreserve)
	 */
	public void cleanup(final int daysToPreserve) throws DBException {
		// The cutoff is now minus daysToPreserve whole days in milliseconds, and the long casts
		// keep the product from overflowing int; for example, 30 days gives 2,592,000,000 ms,
		// which is beyond int range. Zero days puts the cutoff at the current instant.
		Date date = new Date(System.currentTimeMillis() - ((long) daysToPreserve) * ((long) 1000) * ((long) 3600) * ((long) 24));
		try {
			hostCpuloadDao.deleteOlderThan(host, date);
		} catch (DaoException e) {
			throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
		}
	}
}
