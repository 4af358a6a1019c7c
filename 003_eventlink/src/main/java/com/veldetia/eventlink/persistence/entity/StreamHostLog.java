package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.StreamVersionId;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Contains log info about a stream's execution on a host.
 */
@Embeddable
public class StreamHostLog {

    /**
     * Embeddable element of Stream.hostLogs, stored in EL_STREAM_HOST_LOG; it has no identity of
     * its own and no equals, so entries compare by reference.
     */
    @Column(name = "HOST")
    private String host;

    @Column(name = "CURRENTSTREAMVERSION")
    private long currentStreamVersion;

    @Column(name = "CURRENTSTREAMVERSIONID")
    private long currentStreamVersionId;

    protected StreamHostLog() {
    }

    /**
     * Constructs a new log entry for a host.
     * 
     * @param host
     *            Name of the host.
     * @param currentStreamVersion
     *            Version of the stream currrently running on the host.
     * @param currentStreamVersionId
     *            Id of the stream version currently running on the host.
     */
    public StreamHostLog(String host, long currentStreamVersion, StreamVersionId currentStreamVersionId) {
        this.host = host;
        this.currentStreamVersion = currentStreamVersion;
        // The id must be non-null and wrap a Long, or the constructor throws.
        this.currentStreamVersionId = currentStreamVersionId.getValue();
    }

    /**
     * Gets the host name.
     * 
     * @return The host name.
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets version of the stream currently running on the host.
     * 
     * @return Stream version number.
     */
    public long getCurrentStreamVersion() {
        return currentStreamVersion;
    }

    /**
     * Gets id of the stream version currently running on the host.
     * 
     * @return Stream version id.
     */
    public StreamVersionId getCurrentStreamVersionId() {
        return new StreamVersionId(currentStreamVersionId);
    }

    @Override
    public String toString() {
        return "StreamHostLog [host=" + host + ", currentStreamVersion=" + currentStreamVersion + ", currentStreamVersionId="
                + currentStreamVersionId + "]";
    }

}
