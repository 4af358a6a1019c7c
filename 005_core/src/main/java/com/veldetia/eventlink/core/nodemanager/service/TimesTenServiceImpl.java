/*
 * Stores storage-space readings and prunes old ones through the in-memory storage space DAO.
 * saveData turns each struct in the "datastores" list into one entity keyed by host, storage name
 * and GMT time. Capacity, free and used space and the other time forms are stored as data. cleanup
 * converts a day count into a cutoff date and passes it with a host to the DAO. DAO failures are
 * rethrown as DBException code NODEMANAGER06004.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.InmemoryStorageSpaceDao;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.InmemoryStorageSpace;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.InmemoryStorageSpaceId;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

@ExcludeObfuscate
public class TimesTenServiceImpl implements TimesTenService
{
	
	private Logger logger = Logger.getLogger(TimesTenServiceImpl.class.getName());
	
	
	private InmemoryStorageSpaceDao inmemoryStorageSpaceDao;
	public InmemoryStorageSpaceDao getInmemoryStorageSpaceDao() {
		return inmemoryStorageSpaceDao;
	}
	
	@ExcludeObfuscate
	public void setInmemoryStorageSpaceDao(
			InmemoryStorageSpaceDao inmemoryStorageSpaceDao) {
		this.inmemoryStorageSpaceDao = inmemoryStorageSpaceDao;
	}
	
	@SuppressWarnings("unused")
	private List<InmemoryStorageSpace> getAllInmemoryStorageSpace() throws DBException{
		try{
			return inmemoryStorageSpaceDao.findAllInmemoryStorageSpace();
		}
		catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }
	}
	@Override
	public void saveData(DBStruct ttStorages) throws DBException	
	{		
		// A null struct saves nothing. Otherwise each datastore is added in list order, and the
		// first DAO failure ends the loop, so later datastores in the same call are not added.
		if (ttStorages != null){
			List<DBStruct> structs = ttStorages.getStructs("datastores");		
			for (DBStruct storage : structs){
				DBDate time = storage.getDBDate("Date");
				
				InmemoryStorageSpace iss = new InmemoryStorageSpace();
				InmemoryStorageSpaceId issId = new InmemoryStorageSpaceId();
				issId.setHost(storage.getString("Host"));
				issId.setStorageName(storage.getString("Storage"));
				issId.setTimeGMT(time.getGMT());
				iss.setId(issId);
				
				iss.setCapacity(storage.getLong("Capacity"));
				iss.setFreeSpace(storage.getLong("Free"));
				iss.setTimeLocal(time.getLocal());
				iss.setTimeLocalTZ(time.getLocalTZ());
				iss.setTimeSystem(time.getSystem());
				iss.setTimeSystemTZ(time.getSystemTZ());
				iss.setUsedSpace(storage.getLong("Used"));
				
				
				try{
					this.inmemoryStorageSpaceDao.addInmemoryStorageSpace(iss);
				}
				catch (DaoException e)
		        {
		            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
		        }
				
			}		
		}
	}

	@Override
	public void cleanup(int days, String host) throws DBException {
		// The cast to long keeps the millisecond count from overflowing int. 30 days is 30 *
		// 86,400,000 = 2,592,000,000 ms, which is above the int maximum of 2,147,483,647, and the
		// long arithmetic puts the cutoff 30 days before now.
		Date date = new Date(System.currentTimeMillis() - ((long) days * 24l * 3600l * 1000l));
		try{
			inmemoryStorageSpaceDao.cleanup(date,  host);
		}
		catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }		
			
	}
}
