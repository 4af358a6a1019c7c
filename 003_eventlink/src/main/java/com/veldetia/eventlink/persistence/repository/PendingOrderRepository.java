/*
 * Gives read-only access to pending orders: the rows for one stream, a count for one stream, and
 * counts for all streams as raw Object[] rows.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.PendingOrder;

import java.util.Collection;
import java.util.List;

public interface PendingOrderRepository extends ReadOnlyRepository<PendingOrder, Long> {
    Collection<PendingOrder> findByStreamId(long streamId);
    
    public long countPendingOrders(long streamId);
    
    public List<Object[]> getPendingOrderCounts();
}
