/*
 * Answers stream lookups. The two lists come from DbStreamBrowser with the ALL or MONITORED
 * filter, and lookup by id scans the full list. Lookup by name asks DBStreamLoader for a numeric
 * id, and lookup by version copies a loaded DBStream into a StreamVersionDto. Loader failures in
 * the name lookup are turned into ToolException, while the version lookup lets DBException
 * through.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.common.DbStreamBrowser;
import com.veldetia.eventlink.core.tools.common.StreamBrowser.StreamFilter;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.core.tools.misc.RuntimeToolsException;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream lookups straight from the EventLink database: the lists come from DbStreamBrowser, the
 * single lookups from DBStreamLoader.
 */
public class DbStreamService implements StreamService {

    @Override
    public List<StreamDto> getProcessStreams() {
        return new DbStreamBrowser(StreamFilter.ALL).getStreams();
    }

    @Override
    public List<StreamDto> getMonitoredStreams() {
        return new DbStreamBrowser(StreamFilter.MONITORED).getStreams();
    }

    /**
     * An unknown id throws, as it does over REST.
     */
    @Override
    public StreamDto getStream(StreamId streamId) {
        // Loads the whole list on every call and compares ids with StreamId.equals.
        for (StreamDto stream : getProcessStreams()) {
            if (stream.getStreamId().equals(streamId)) {
                return stream;
            }
        }
        throw new RuntimeToolsException("Cannot find a stream for stream ID: " + streamId.getValue());
    }

    @Override
    public StreamId getStream(String streamName) {
        try {
            int streamId = new DBStreamLoader().getStreamID(streamName);
            // The loader's -1 means no such stream and becomes null here, unlike the id lookup
            // above, which throws.
            return streamId == -1 ? null : new StreamId((long) streamId);
        } catch (DBException e) {
            // The loader's message comes first, with tool code SYSTEMTOOLS57001.
            throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57001"));
        }
    }

    @Override
    public StreamVersionDto getStreamVersion(StreamId streamId, int version) throws DBException {
        // A null id and an unknown version both give null; a DBException from the loader reaches
        // the caller.
        if (streamId == null) {
            return null;
        }
        DBStream stream = new DBStreamLoader().getStream(streamId, version);
        if (stream == null) {
            return null;
        }
        // The id's long value is taken from the loader's int version id; the flag is always false
        // and the list always empty here.
        return new StreamVersionDto(stream.streamID, new StreamVersionId((long) stream.streamVersionID), stream.name,
                stream.description, stream.version, false, new ArrayList<String>());
    }
}
