/*
 * Extends the stream DTO with counts of info, warning and error messages, which are filled through
 * setters after construction. The copy constructor takes the base fields from an existing
 * StreamDto. It then sets the stream group separately, because the constructor it delegates to has
 * no parameter for it. Jackson ignores unknown JSON properties when reading.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrichedStreamDto extends StreamDto{
    private long infoCount;
    private long warningCount;
    private long errorCount;
    
    /**
     * Only StreamDto getters are read, so the three counts start at zero even when the source is
     * already an EnrichedStreamDto.
     */
    public EnrichedStreamDto(StreamDto dto){
        this(dto.getStreamId(), dto.getName(),dto.getActiveVersionId(), dto.getActiveVersion(),
            dto.getLastStartTime(), dto.getLastModified(), dto.getState(), dto.getVersions());
        setStreamGroup(dto.getStreamGroup());
    }

    public EnrichedStreamDto(StreamId streamId, String name,StreamVersionId activeVersionId, int activeVersion,
            Date lastStartTime, Date lastModified, StreamState streamState, 
            List<StreamVersionDto> versionNumbers) {
        super(streamId, name, activeVersionId, activeVersion, lastStartTime, lastModified, streamState, versionNumbers);
    }

    /**
     * Takes a single modification time instead of separate last-start and last-modified times; the
     * parent constructor decides how that one time is stored.
     */
    public EnrichedStreamDto(StreamId streamId, String name,StreamVersionId activeVersionId, int activeVersion,
            Date modificationTime,  StreamState streamState, List<StreamVersionDto> versionNumbers) {
        super(streamId, name, activeVersionId, activeVersion, modificationTime, streamState, versionNumbers);
    }

    public long getInfoCount() {
        return infoCount;
    }

    public void setInfoCount(long infoCount) {
        this.infoCount = infoCount;
    }

    public long getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(long warningCount) {
        this.warningCount = warningCount;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }
}
