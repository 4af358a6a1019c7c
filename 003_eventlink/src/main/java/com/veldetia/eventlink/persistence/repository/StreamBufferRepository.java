/*
 * Gives JPA access to StreamBuffer rows keyed by composite StreamBufferPK, plus all buffers for
 * one stream id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.StreamBuffer;
import com.veldetia.eventlink.persistence.entity.StreamBufferPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StreamBufferRepository extends JpaRepository<StreamBuffer, StreamBufferPK> {
    List<StreamBuffer> findByIdStreamId(long id);
}
