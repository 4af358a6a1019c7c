/*
 * Fetches streams over REST and keeps a lookup cache of process streams keyed by StreamId. The
 * cache is built lazily: either getStream overload calls getProcessStreams on first use, and only
 * getProcessStreams replaces it, so later changes on the server show up only after another
 * getProcessStreams call. Monitored streams and stream versions are fetched on every call and
 * never cached.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.tools.misc.RuntimeToolsException;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.PagedDto;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamFilterOption;
import com.veldetia.eventlink.services.streams.StreamVersionDto;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamsResource implements StreamService {

    private static final GenericType<PagedDto<StreamDto>> PAGED_STREAM_LIST_TYPE = new GenericType<PagedDto<StreamDto>>() {};

    /**
     * Null until the first getProcessStreams call; after that, each refresh installs a whole new
     * map.
     */
    private Map<StreamId, StreamDto> streamsCache = null;

    private ElResourceFactory streamsResourceFactory;

    public StreamsResource(final ElResourceFactory streamsResourceFactory) {
        this.streamsResourceFactory = streamsResourceFactory;
    }

    public List<StreamDto> getProcessStreams() {
        // Uses the items of the one page returned by the root GET.
        PagedDto<StreamDto> pagedStreams = streamsResourceFactory.forGetJson().get(PAGED_STREAM_LIST_TYPE);
        List<StreamDto> streams = pagedStreams.getItems();
        updateStreamsCache(streams);
        return streams;
    }

    @Override
    public List<StreamDto> getMonitoredStreams() {
        MultivaluedMapImpl queryParams = new MultivaluedMapImpl();
        // Asks the monitored path to leave out event counts; this list does not touch the cache.
        queryParams.putSingle("options", StreamFilterOption.EXCLUDE_EVENT_COUNT);
        WebResource.Builder b = streamsResourceFactory.forGetJson("monitored", queryParams);
        return b.get(PAGED_STREAM_LIST_TYPE).getItems();
    }

    private void updateStreamsCache(List<StreamDto> streams) {
        streamsCache = new HashMap<>();
        for (StreamDto streamDto : streams) {
            // When two streams share an id, the later one in the list wins.
            streamsCache.put(streamDto.getStreamId(), streamDto);
        }
    }

    @Override
    public StreamDto getStream(StreamId streamID) {
        if (streamsCache == null) {
            getProcessStreams();
        }
        StreamDto stream = streamsCache.get(streamID);
        if (stream == null) {
            // An unknown id is an error here, while the name lookup below returns null instead.
            throw new RuntimeToolsException("Cannot find a stream for stream ID: " + streamID.getValue());
        }
        return stream;
    }

    @Override
    public StreamId getStream(String streamName) {
        if (streamsCache == null) {
            getProcessStreams();
        }
        // Linear scan; the first stream whose name matches exactly is returned.
        for(StreamDto stream : streamsCache.values()) {
            if (stream.getName().equals(streamName)) {
                return stream.getStreamId();
            }
        }
        return null;
    }

    @Override
    public StreamVersionDto getStreamVersion(StreamId streamID, int version) {
        if (streamID != null) {
            List<StreamVersionDto> streamVersions = streamsResourceFactory.forGetJson(streamID.getValue() + "/versions").get(
                    StreamVersionsResource.STREAM_VERSION_LIST_TYPE);
            for (StreamVersionDto streamVersionDto : streamVersions) {
                if (streamVersionDto.getStreamVersion() == version) {
                    return streamVersionDto;
                }
            }
        }
        // Null both for a null streamID and when no listed version number equals version.
        return null;
    }
}
