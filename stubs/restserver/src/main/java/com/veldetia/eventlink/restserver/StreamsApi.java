/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the stream listings and stream versions that rest.StreamsResource of the tools reads.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.core.tools.services.DbStreamService;
import com.veldetia.eventlink.core.tools.services.DbStreamVersionsService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.PagedDto;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamState;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("streams")
@Produces(RestServer.JSON)
public class StreamsApi {

    /**
     * GET /streams: every stream with its versions.
     */
    @GET
    public PagedDto<StreamDto> getStreams() {
        return page(new DbStreamService().getProcessStreams());
    }

    /**
     * GET /streams/monitored: the streams that have an active version. The option
     * EXCLUDE_EVENT_COUNT that the tools send changes nothing, as no event counts are given.
     */
    @GET
    @Path("monitored")
    public PagedDto<StreamDto> getMonitoredStreams() {
        return page(new DbStreamService().getMonitoredStreams());
    }

    /**
     * GET /streams/{id}/versions: the versions of the stream with their ids.
     */
    @GET
    @Path("{streamId}/versions")
    public List<StreamVersionDto> getStreamVersions(@PathParam("streamId") long streamId) {
        return new DbStreamVersionsService().getStreamVersions(new StreamId(streamId));
    }

    /**
     * All in one page. A stream without a state in the database has no state in the API, as
     * RestStreamBrowser reads it; the database service marks it UNMONITORED.
     */
    private static PagedDto<StreamDto> page(List<StreamDto> streams) {
        for (StreamDto stream : streams) {
            if (stream.getState() == StreamState.UNMONITORED) {
                stream.setState(null);
            }
        }
        return new PagedDto<StreamDto>(streams, 1, 0, streams.size());
    }
}
