/*
 * Serves as a generic base exposing only lookup by id and a listing of all rows; @NoRepositoryBean
 * stops Spring Data from creating a bean for it directly.
 */
package com.veldetia.eventlink.persistence.repository;

import java.io.Serializable;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

@NoRepositoryBean
public interface ReadOnlyRepository<T, ID extends Serializable> extends Repository<T, ID> {
    T findOne(ID id);
    Iterable<T> findAll();
}
