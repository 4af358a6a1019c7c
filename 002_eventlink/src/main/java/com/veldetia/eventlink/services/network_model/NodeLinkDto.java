/*
 * Describes a node link by link name, copy number, writing-node id and writing-node name, and is
 * comparable so lists of links can be sorted. equals and hashCode use all four fields. compareTo
 * orders by writingNodeId, then linkName, then copyNumber, and ignores writingNodeName.
 */
package com.veldetia.eventlink.services.network_model;

public class NodeLinkDto implements Comparable<NodeLinkDto> {

    private String linkName;
    private Integer copyNumber;
    private Long writingNodeId;
    private String writingNodeName;

    public NodeLinkDto() {
        // NOP
    }

    /**
     * Leaves writingNodeName null, so such a link equals only links whose writingNodeName is also
     * null.
     */
    public NodeLinkDto(String linkName, Integer copyNumber, Long writingNodeId) {
        this.linkName = linkName;
        this.copyNumber = copyNumber;
        this.writingNodeId = writingNodeId;
    }

    public NodeLinkDto(String linkName, Integer copyNumber, Long writingNodeId, String writingNodeName) {
        this.linkName = linkName;
        this.copyNumber = copyNumber;
        this.writingNodeId = writingNodeId;
        this.writingNodeName = writingNodeName;
    }

    /**
     * Combines all four fields in the same order as equals, using 0 for a null field, so equal
     * links always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((copyNumber == null) ? 0 : copyNumber.hashCode());
        result = prime * result + ((linkName == null) ? 0 : linkName.hashCode());
        result = prime * result + ((writingNodeId == null) ? 0 : writingNodeId.hashCode());
        result = prime * result + ((writingNodeName == null) ? 0 : writingNodeName.hashCode());
        return result;
    }

    /**
     * Compares field by field, with two nulls counting as equal. A subclass instance never equals
     * a NodeLinkDto, because the classes must match exactly.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NodeLinkDto other = (NodeLinkDto) obj;
        if (copyNumber == null) {
            if (other.copyNumber != null)
                return false;
        } else if (!copyNumber.equals(other.copyNumber))
            return false;
        if (linkName == null) {
            if (other.linkName != null)
                return false;
        } else if (!linkName.equals(other.linkName))
            return false;
        if (writingNodeId == null) {
            if (other.writingNodeId != null)
                return false;
        } else if (!writingNodeId.equals(other.writingNodeId))
            return false;
        if (writingNodeName == null) {
            if (other.writingNodeName != null)
                return false;
        } else if (!writingNodeName.equals(other.writingNodeName))
            return false;
        return true;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public Integer getCopyNumber() {
        return copyNumber;
    }

    public void setCopyNumber(Integer copyNumber) {
        this.copyNumber = copyNumber;
    }

    public Long getWritingNodeId() {
        return writingNodeId;
    }

    public void setWritingNodeId(Long writingNodeId) {
        this.writingNodeId = writingNodeId;
    }

    public String getWritingNodeName() {
        return writingNodeName;
    }

    public void setWritingNodeName(String writingNodeName) {
        this.writingNodeName = writingNodeName;
    }

    /**
     * The comparison is based on the natural order of the fields, from left to right.
     * The ascending order goes like this:<br>
     * writingNodeId: -25 < -10 < 0 < 1<br>
     * If writingNodeId eq:<br>
     * linkName: - < 10 < 15 < X < XY<br>
     * If writingNodeId and linkName eq:<br>
     * copyNumber: 1 < 2 < 4 < 8<br>
     * 
     */
    @Override
    public int compareTo(NodeLinkDto o) {
        // Calls compareTo on each field, so writingNodeId, linkName and copyNumber must be
        // non-null on both links, or a NullPointerException results.
        if (this.writingNodeId.compareTo(o.writingNodeId) != 0 ) {
            return this.writingNodeId.compareTo(o.writingNodeId);
        } else if (this.linkName.compareTo(o.linkName) != 0) {
            // String order follows character codes, so "10" sorts before "9" and uppercase "X"
            // before lowercase "a".
            return this.linkName.compareTo(o.linkName);
        } else {
            // Reached only when writingNodeId and linkName tie. For example, links (node 3, "A",
            // copy 2) and (node 3, "A", copy 5) give a negative result.
            return this.copyNumber.compareTo(o.copyNumber);
        }
    }

}
