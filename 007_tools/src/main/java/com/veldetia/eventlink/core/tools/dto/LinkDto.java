/*
 * Carries one output link as a Jackson-mapped bean: a name, the reading node, a link type, a copy
 * number, a disabled flag and a buffered byte count. The class annotation makes Jackson skip
 * unknown JSON properties. The protected no-argument constructor lets Jackson create an instance
 * and then fill it through the setters. linkNames reduces a list of these objects to their names.
 */
package com.veldetia.eventlink.core.tools.dto;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.streams.NodeLink;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkDto {

    private NodeId readingNodeId;
    private String name;
    private int copyLinkNumber;
    private NodeLink.LinkType linkType;
    /**
     * Starts false, so a link counts as enabled until setDisabled(true) is called or the JSON sets
     * it.
     */
    private boolean isDisabled = false;
    private long bytesInBuffer;

    //empty constructor for Jackson
    protected LinkDto() {
    }

    /**
     * Name-only form: the reading node and link type stay null and the copy number is 0.
     */
    public LinkDto(String name) {
        this(name, null, null, 0);
    }

    public LinkDto(String name, NodeId readingNodeId, NodeLink.LinkType linkType) {
        this(name, readingNodeId, linkType, 0);
    }

    /**
     * Both public shorter constructors delegate here; bytesInBuffer and isDisabled keep their
     * defaults of 0 and false.
     */
    public LinkDto(String name, NodeId readingNodeId, NodeLink.LinkType linkType, int copyLinkNumber) {
        this.name = name;
        this.readingNodeId = readingNodeId;
        this.linkType = linkType;
        this.copyLinkNumber = copyLinkNumber;
    }

    public NodeId getReadingNodeId() {
        return readingNodeId;
    }

    public String getName() {
        return name;
    }

    public int getCopyLinkNumber() {
        return copyLinkNumber;
    }

    public NodeLink.LinkType getLinkType() {
        return linkType;
    }
    public void setReadingNodeId(NodeId readingNodeId) {
        this.readingNodeId = readingNodeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCopyLinkNumber(int copyLinkNumber) {
        this.copyLinkNumber = copyLinkNumber;
    }

    public void setLinkType(NodeLink.LinkType linkType) {
        this.linkType = linkType;
    }

	public boolean isDisabled() {
		return isDisabled;
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

    public long getBytesInBuffer() {
        return bytesInBuffer;
    }

    public void setBytesInBuffer(long bytesInBuffer) {
        this.bytesInBuffer = bytesInBuffer;
    }

    /**
     * Keeps input order and duplicates, and an empty list gives an empty collection. A null list,
     * or a null element in it, throws NullPointerException.
     */
    public static Collection<String> linkNames(List<LinkDto> links) {
        List<String> names = new LinkedList<>();
        for(LinkDto link: links) {
            names.add(link.getName());
        }
        return names;
    }

}
