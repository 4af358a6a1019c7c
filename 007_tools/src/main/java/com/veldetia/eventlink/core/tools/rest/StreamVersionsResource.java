/*
 * Reads stream versions and version details and checks in workstreams over REST, using two
 * resource factories: streamsResourceFactory for paths under a stream id and
 * streamVersionsResourceFactory for paths keyed by a stream version id or its root. Each method
 * makes a single request, and no state is shared beyond the two factories set at construction.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamResponseDto;
import com.veldetia.eventlink.core.tools.services.StreamDetailsService;
import com.veldetia.eventlink.core.tools.services.StreamVersionsService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.streams.StreamDetails;
import com.veldetia.eventlink.services.streams.StreamVersionDto;
import com.sun.jersey.api.client.GenericType;

import java.util.Collections;
import java.util.List;

public class StreamVersionsResource implements StreamVersionsService, StreamDetailsService {

    /**
     * Public so StreamsResource.getStreamVersion can decode the same list reply.
     */
    public static final GenericType<List<StreamVersionDto>> STREAM_VERSION_LIST_TYPE = new GenericType<List<StreamVersionDto>>() {};   
    private static final GenericType<StreamDetailDto> STREAMDETAIL_TYPE = new GenericType<StreamDetailDto>() {};
    private static final GenericType<WorkStreamResponseDto> WORKSTREAM_RESPONSE = new GenericType<WorkStreamResponseDto>() {};
   
    private ElResourceFactory streamsResourceFactory = null;
    private ElResourceFactory streamVersionsResourceFactory = null;

    public StreamVersionsResource(final ElResourceFactory streamsResourceFactory, final ElResourceFactory streamVersionsResourceFactory) {
        this.streamsResourceFactory = streamsResourceFactory;
        this.streamVersionsResourceFactory = streamVersionsResourceFactory;
    }

    public List<StreamVersionDto> getStreamVersions(StreamId streamId) {
        List<StreamVersionDto> streamVersions = streamsResourceFactory.forGetJson(streamId.getValue() + "/versions").get(STREAM_VERSION_LIST_TYPE);
        // A missing body becomes an immutable empty list, so callers can iterate without a null
        // check; for example, stream id 7 requests the path 7/versions.
        return streamVersions != null ? streamVersions : Collections.<StreamVersionDto>emptyList();
    }
   

    public StreamDetailDto getStreamDetail(StreamVersionId streamVersionId) {
        return streamVersionsResourceFactory.forGetJson(streamVersionId.getValue().toString()).get(STREAMDETAIL_TYPE);       
    }

    /**
     * The same stream version detail as getStreamDetail, read as the API's StreamDetails.
     */
    @Override
    public StreamDetails getStreamDetails(StreamVersionId streamVersionId) {
        return streamVersionsResourceFactory.forGetJson(streamVersionId.getValue().toString()).get(StreamDetails.class);
    }

    public WorkStreamResponseDto checkInWorkstream(WorkStreamDto workStreamDto) {
        // Posts the DTO to the root of the version resource and decodes the reply as
        // WorkStreamResponseDto.
        return streamVersionsResourceFactory.forPostJson().post(WORKSTREAM_RESPONSE, workStreamDto);
    }
}
