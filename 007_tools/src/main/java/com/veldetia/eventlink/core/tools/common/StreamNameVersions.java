package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.List;

/**
 * A stream name with the versions asked for; a null entry stands for the monitored or newest one.
 */
public class StreamNameVersions {

    private String name;
    private List<StreamVersionDto> versions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null until set; the list is kept as given, not copied.
     */
    public List<StreamVersionDto> getVersions() {
        return versions;
    }

    public void setVersions(List<StreamVersionDto> versions) {
        this.versions = versions;
    }
}
