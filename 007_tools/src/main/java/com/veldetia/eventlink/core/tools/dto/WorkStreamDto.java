/*
 * Adds one StreamVersionId, basedOnVersion, to every field and accessor inherited from
 * StreamDetailDto. As in the parent, unknown JSON properties are ignored.
 */
package com.veldetia.eventlink.core.tools.dto;

import com.veldetia.eventlink.id.StreamVersionId;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkStreamDto extends StreamDetailDto {
    private StreamVersionId basedOnVersion;

    public StreamVersionId getBasedOnVersion() {
        return basedOnVersion;
    }

    public void setBasedOnVersion(StreamVersionId basedOnVersion) {
        this.basedOnVersion = basedOnVersion;
    }

}
