/*
 * Bundles a list of WorkstreamErrorDto entries, a code string, and a stream id and stream version
 * id held as boxed Long values. Each field has a plain get/set pair, and unknown JSON properties
 * are ignored.
 */
package com.veldetia.eventlink.core.tools.dto;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkStreamResponseDto {
    /**
     * Starts null, not empty, when nothing sets it.
     */
    private List<WorkstreamErrorDto> errors;
    private String code;
    /**
     * These ids are boxed Long values rather than the StreamId and StreamVersionId types used by
     * the stream DTOs, so either one can be null when absent.
     */
    private Long streamId;
    private Long streamVersionId;

    public List<WorkstreamErrorDto> getErrors() {
        return errors;
    }

    public void setErrors(List<WorkstreamErrorDto> errors) {
        this.errors = errors;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getStreamId() {
        return streamId;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    public Long getStreamVersionId() {
        return streamVersionId;
    }

    public void setStreamVersionId(Long streamVersionId) {
        this.streamVersionId = streamVersionId;
    }
}
