/*
 * Key made of the writing node id, link name, copy number and an optional host. equals and
 * hashCode both use all four fields, so two keys that differ only in host are different keys. Host
 * is the only field that can change after construction.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.NodeId;

/**
 * A key for the link name to stream writer node hosts map.
 */
public class OutputLinkKey {
    private NodeId writingNodeId;
    private String linkName;
    private int copyNumber;

    private String host;

    /**
     * Leaves host null, and a null host equals only another null host.
     */
    public OutputLinkKey(NodeId writingNodeId, String linkName, int copyNumber) {
        this.writingNodeId = writingNodeId;
        this.linkName = linkName;
        this.copyNumber = copyNumber;
    }

    public OutputLinkKey(NodeId writingNodeId, String linkName, int copyNumber, String host) {
        this(writingNodeId, linkName, copyNumber);

        this.host = host;
    }

    public NodeId getWritingNodeId() {
        return writingNodeId;
    }

    public String getLinkName() {
        return linkName;
    }

    public int getCopyNumber() {
        return copyNumber;
    }

    public String getHost() {
        return host;
    }

    /**
     * Calling this on a key already stored in a hash-based collection changes its hash code, so
     * lookups will no longer find that entry.
     */
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Each field multiplies the running hash by 97 before adding its own hash, with null
        // adding 0. Example: null id, link and host with copyNumber 2 gives 3*97=291,
        // 291*97=28227, 28227*97+2=2738021, then 2738021*97=265588037.
        hash = 97 * hash + (this.writingNodeId != null ? this.writingNodeId.hashCode() : 0);
        hash = 97 * hash + (this.linkName != null ? this.linkName.hashCode() : 0);
        hash = 97 * hash + this.copyNumber;
        hash = 97 * hash + (this.host != null ? this.host.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an OutputLinkKey.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OutputLinkKey other = (OutputLinkKey) obj;
        // The identity check covers the case where both ids are null or are the same object.
        // Otherwise a null id on this side, or ids that are not equal, fails the comparison.
        if (this.writingNodeId != other.writingNodeId && (this.writingNodeId == null
                || !this.writingNodeId.equals(other.writingNodeId))) {
            return false;
        }
        if ((this.linkName == null) ? (other.linkName != null) : !this.linkName.equals(other.linkName)) {
            return false;
        }
        if (this.copyNumber != other.copyNumber) {
            return false;
        }
        if ((this.host == null) ? (other.host != null) : !this.host.equals(other.host)) {
            return false;
        }
        return true;
    }
}
