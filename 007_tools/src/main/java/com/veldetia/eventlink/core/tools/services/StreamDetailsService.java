package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.streams.StreamDetails;

/**
 * Reads one stream version with its nodes.
 */
public interface StreamDetailsService {

    /**
     * Returns the stream version together with its nodes in one StreamDetails.
     */
    public StreamDetails getStreamDetails(StreamVersionId streamVersionId);
}
