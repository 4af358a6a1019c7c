package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamResponseDto;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.List;

/**
 * Reads the versions of a stream and the detail of one, and checks in a changed work stream.
 */
public interface StreamVersionsService {

    public List<StreamVersionDto> getStreamVersions(StreamId streamId);

    /**
     * Takes a version id, where getStreamVersions takes the stream id.
     */
    public StreamDetailDto getStreamDetail(StreamVersionId streamVersionId);

    /**
     * The outcome of the check-in comes back as a WorkStreamResponseDto.
     */
    public WorkStreamResponseDto checkInWorkstream(WorkStreamDto workStreamDto);
}
