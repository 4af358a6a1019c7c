/*
 * Bean that Jackson fills from JSON with one validation error: an error code plus the names of the
 * node, link, parameter and reading node it concerns, each of which stays null when its property
 * is absent. toString joins all five into one readable line.
 */
package com.veldetia.eventlink.core.tools.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One validation error of a checked-in work stream; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkstreamErrorDto {

    private String errorCode;
    private String nodeName;
    private String linkName;
    private String paramName;
    private String readingNodeName;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getReadingNodeName() {
        return readingNodeName;
    }

    public void setReadingNodeName(String readingNodeName) {
        this.readingNodeName = readingNodeName;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, so an error with code E1 and only node N set gives
        // "E1 node [N] link [null] parameter [null] reading node [null]".
        return errorCode + " node [" + nodeName + "] link [" + linkName + "] parameter [" + paramName
                + "] reading node [" + readingNodeName + "]";
    }
}
