/*
 * Loads and stores buffer statistics through AbstractDao, keyed by a composite id built from five
 * values.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatistic;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatisticId;

/**
 * Default implementation of BufferStatisticDao
 * 
 */
public class BufferStatisticDaoImpl extends AbstractDao implements BufferStatisticDao {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BufferStatistic  load(String host, long streamId, String linkName, long writingNodeId, int linkCopyNumber) throws DaoException{
		
		// The five arguments form the composite key; load returns null when em.find finds no row.
		BufferStatisticId id = new BufferStatisticId(host, streamId, linkName, writingNodeId, linkCopyNumber);
		return (BufferStatistic) super.load(BufferStatistic.class, id);

	}
	
    /*
     * (non-Javadoc)
     *
     * @see com.veldetia.eventlink.core.nodemanager.dao.BufferStatisticDao#saveOrUpdate(com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatistic)
     */
    @Override
    public void saveOrUpdate(final BufferStatistic bufferStatistic) throws DaoException {
		// merge inserts a new statistic or overwrites an existing one, then flushes. The managed
		// copy it returns is not kept, so the argument stays detached.
		super.update(bufferStatistic); 	
    }

}
