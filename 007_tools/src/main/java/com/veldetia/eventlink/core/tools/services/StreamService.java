package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.List;

/**
 * Looks up streams and stream versions.
 */
public interface StreamService {

    /**
     * Process streams and monitored streams are listed by separate calls.
     */
    public List<StreamDto> getProcessStreams();

    public List<StreamDto> getMonitoredStreams();

    /**
     * Overloaded on the argument: by id this gives the stream, and by name only its id.
     */
    public StreamDto getStream(StreamId streamId);

    /**
     * Null when no stream has the name.
     */
    public StreamId getStream(String streamName);

    /**
     * Null when the stream has no such version.
     */
    public StreamVersionDto getStreamVersion(StreamId streamId, int version) throws DBException;
}
