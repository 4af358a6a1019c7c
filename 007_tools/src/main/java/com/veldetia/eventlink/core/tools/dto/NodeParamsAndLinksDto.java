/*
 * Pairs a collection of node parameters with a collection of output link names, the plain string
 * form that LinkDto.linkNames produces; both start null.
 */
package com.veldetia.eventlink.core.tools.dto;

import com.veldetia.eventlink.common.NodeParam;

import java.util.Collection;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeParamsAndLinksDto {
    private Collection<NodeParam> params;
    private Collection<String> outputLinks;

    public NodeParamsAndLinksDto() {
    }

    public Collection<NodeParam> getParams() {
        return params;
    }

    public void setParams(Collection<NodeParam> params) {
        this.params = params;
    }

    public Collection<String> getOutputLinks() {
        return outputLinks;
    }

    public void setOutputLinks(Collection<String> outputLinks) {
        this.outputLinks = outputLinks;
    }

    /**
     * Labels itself NodeParamsDto and prints the links before the params.
     */
    @Override
    public String toString() {
        return "NodeParamsDto{" + "links=" + outputLinks + ", params=" + params + '}';
    }
}
