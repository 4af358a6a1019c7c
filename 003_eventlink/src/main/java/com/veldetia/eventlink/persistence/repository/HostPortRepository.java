/*
 * Gives read-only access to HostPort rows by composite HostPortPK, plus all rows for one key.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.HostPort;
import com.veldetia.eventlink.persistence.entity.HostPortPK;

import java.util.List;

public interface HostPortRepository extends ReadOnlyRepository<HostPort, HostPortPK> {
    public List<HostPort> findAllByKey(String key);

}
