/*
 * Gives paged and sorted access to EnrichedOrder rows, and JpaSpecificationExecutor lets callers
 * build filters as Specification objects at run time.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.EnrichedOrder;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface EnrichedOrderRepository extends PagingAndSortingRepository<EnrichedOrder, Long>, JpaSpecificationExecutor<EnrichedOrder> {
}
