package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.DbConstants;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.streams.StreamSettingsDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Represents a data stream in the eventlink domain.
 */
@NamedQueries({
        // Versions with version 0 are left out, and the newest version id comes first; the
        // "deleted" flag is compared as the character '0', the same encoding the entity field
        // uses.
        @NamedQuery(name = "Stream.getStreamVersions", query = "select sv from StreamVersion sv where sv.deleted = '0' and sv.version > 0"
                + " and sv.stream.streamId = ?1 order by sv.streamVersionId desc"),
        @NamedQuery(name = "Stream.getMaxStreamVersion", query = "select case when MAX(sv.version) is not null then MAX(sv.version) else 0 end from StreamVersion sv"
                + " where sv.stream.streamId = ?1"),
        @NamedQuery(name = "Stream.getDeletedStreams", query = "SELECT s FROM Stream s WHERE s.deleted='1'"),
        @NamedQuery(name = "Stream.getWorkspaceOnlyStreams", query = "select s from Stream s where s.deleted = '0' and s not in "
                + "(select v.stream from StreamVersion v where v.deleted = '0') "
                + "and s in (select ws.stream from WorkStream ws where ws.userName = ?1)"),
        @NamedQuery(name = "Stream.getWorkspaceOnlyStream", query = "select s from Stream s, WorkStream w where s.deleted = '0' "
                + "and s.streamId = ?1 and s not in "
                + "(select v.stream from StreamVersion v where v.deleted = '0') "
                + "and s = w.stream and w.userName = ?2") })
@Entity
@Table(name = "EL_STREAMS")
public class Stream extends AbstractEntity {

    // With allocationSize 1, every new stream takes its id straight from EL_STREAMID_SEQ, so the
    // ids agree with values the sequence hands out to anyone else.
    @Id
    @SequenceGenerator(name = "EL_STREAMS_STREAMID_GENERATOR", sequenceName = "EL_STREAMID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_STREAMS_STREAMID_GENERATOR")
    @Column(name = "STREAMID")
    private long streamId;

    // Stored as a one-character flag; isDeleted and setDeleted convert it through DbConstants, so
    // code outside the class never deals with the raw char.
    @Column(name = "DELETED", nullable = false, length = 1)
    private char deleted = '0';

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "NAME", nullable = false, length = 50)
    private String name;

    // Loaded lazily; SUBSELECT fetch loads the versions of every stream from the same query at
    // once on first access, not one stream at a time.
    @OneToMany(mappedBy = "stream", fetch = FetchType.LAZY)
    @Fetch(FetchMode.SUBSELECT)
    private List<StreamVersion> streamVersions = new ArrayList<StreamVersion>();

    @ElementCollection
    @CollectionTable(name = "EL_STREAM_HOST_LOG", joinColumns = @JoinColumn(name = "streamId"))
    private List<StreamHostLog> hostLogs = new ArrayList<StreamHostLog>();

    @ElementCollection
    @CollectionTable(name = "EL_STREAM_SETTINGS", joinColumns = @JoinColumn(name = "STREAMID"))
    private Set<StreamSettingsEntry> settings = new HashSet<StreamSettingsEntry>();

    protected Stream() {
    }

    /**
     * Constructs a new stream with the given name.
     * 
     * @param name
     *            The name of the stream to create.
     */
    public Stream(String name) {
        this(name, null);
    }

    /**
     * Constructs a new stream with the given name.
     * 
     * @param name
     *            Stream name.
     * @param description
     *            Stream description.
     */
    public Stream(String name, String description) {
        // Deleted is reset to '0' here even though the field initializer already sets it, so a new
        // stream always starts undeleted.
        this.name = name;
        this.description = description;
        deleted = '0';
    }

    public StreamId getStreamId() {
        return new StreamId(streamId);
    }

    public void setStreamId(StreamId streamid) {
        // The cast assumes the value inside StreamId is a Long; any other type throws
        // ClassCastException.
        this.streamId = streamid.getValue();
    }

    @Override
    protected Serializable getEntityId() {
        return streamId;
    }

    public boolean isDeleted() {
        return DbConstants.fromBoolChar(deleted);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = DbConstants.toBoolChar(deleted);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the name of the stream.
     * 
     * @return The name of the stream.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the stream.
     * 
     * @param name
     *            The name of the stream.
     */
    public void setName(String name) {
        this.name = name;
    }

    public List<StreamHostLog> getHostLogs() {
        return hostLogs;
    }

    public void setHostLogs(List<StreamHostLog> hostLogs) {
        this.hostLogs = hostLogs;
    }

    /**
     * A get-only collection containing all stream configuration for this Stream
     */
    public Set<StreamSettingsEntry> getSettings() {
        // Settings can only change through setSettings, which replaces entries by name, so callers
        // get a read-only view.
        return Collections.unmodifiableSet(settings);
    }

    /**
     * @return A stream settings dto containing all settings that this stream has. Empty/default values for settings not
     *         defined.
     */
    public StreamSettingsDto getStreamSettings() {
        // Every entry is copied as a raw name/value pair; two names are also turned into booleans,
        // where only "1" counts as true and any other value, null included, is false.
        StreamSettingsDto streamSettings = new StreamSettingsDto();
        for (StreamSettingsEntry entry : settings) {
            final String name = entry.getName();
            String value = entry.getValue();
            streamSettings.setValue(name, value);

            if ("AutoDiscardInput".equals(name)) {
                streamSettings.setAutoDiscard("1".equals(value));
            }
            if ("CompressFile".equals(name)) {
                streamSettings.setTransportNodeDataCompression("1".equals(value));
            }
        }
        return streamSettings;
    }

    public List<StreamVersion> getStreamVersions() {
        // Read-only view; use setStreamVersions to change the list so each version's
        // back-reference is set as well.
        return Collections.unmodifiableList(streamVersions);
    }

    /**
     * Sets the versions of the stream. And the also sets the individual versions' parent streams to this one.
     * 
     * @param streamVersions
     */
    public void setStreamVersions(List<StreamVersion> streamVersions) {
        // The back-reference is set before the list is replaced, because a relation mapped by
        // "stream" is persisted from the version's side.
        for (StreamVersion streamVersion : streamVersions) {
            streamVersion.setStream(this);
        }
        // The managed list is cleared and refilled rather than swapped, so the persistence
        // provider keeps tracking the same collection instance.
        this.streamVersions.clear();
        this.streamVersions.addAll(streamVersions);
    }

    /**
     * Finds the stream version that has the given version.
     * 
     * @param version
     *            The version to look for.
     * @return The stream version which has the given version or null if not found.
     */
    public StreamVersion findStreamVersion(int version) {
        // Returns the first match; it compares the version number, not the version id.
        for (StreamVersion streamVer : streamVersions) {
            if (streamVer.getStreamVersion() == version) {
                return streamVer;
            }
        }
        return null;
    }

    /**
     * Sets a property value of type String.
     * 
     * @param name
     *            Name of the property.
     * @param value
     *            Value for the property.
     */
    public String setSettings(String name, String value, String user) {
        // A name has at most one entry: any old one is removed first, and its value is returned,
        // or null when the name was new.
        String oldValue = removeSettings(name);
        this.settings.add(new StreamSettingsEntry(name, value, user));
        return oldValue;
    }

    private String removeSettings(String name) {
        Iterator<StreamSettingsEntry> iterator = settings.iterator();
        while (iterator.hasNext()) {
            StreamSettingsEntry entry = iterator.next();
            if (entry.getName().equals(name)) {
                String value = entry.getValue();
                iterator.remove();
                return value;
            }
        }
        return null;
    }

    public void setSettings(HashSet<StreamSettingsEntry> settings) {
        // A copy is stored, so later changes to the caller's set have no effect here.
        this.settings = new HashSet<StreamSettingsEntry>(settings);
    }

    /**
     * Mark a stream version deleted
     * 
     * @param streamVersionId
     *            Id of stream version to mark deleted
     * @throws IllegalArgumentException
     *             if stream version not belonging to stream
     */
    public void markVersionDeleted(StreamVersionId streamVersionId) {
        // Throws IllegalArgumentException before anything changes if the id does not belong to
        // this stream.
        StreamVersion streamVersion = getStreamVersion(streamVersionId);
        streamVersion.setDeleted(true);
        // Deleting the last remaining live version also marks the stream itself deleted.
        markDeletedIfAllVersionsDeleted();
    }

    /**
     * Mark deleted if all versions of stream are marked deleted
     */
    public void markDeletedIfAllVersionsDeleted() {
        // A stream with no versions counts as all deleted and is marked deleted too.
        if (allVersionsDeleted()) {
            setDeleted(true);
        }
    }

    private boolean allVersionsDeleted() {
        for (StreamVersion version : streamVersions) {
            if (!version.isDeleted()) {
                return false;
            }
        }
        return true;
    }

    private StreamVersion getStreamVersion(StreamVersionId streamVersionId) {
        for (StreamVersion version : streamVersions) {
            if (version.getStreamVersionId().equals(streamVersionId)) {
                return version;
            }
        }
        throw new IllegalArgumentException(String.format("Stream %s does not have a stream version %s", this, streamVersionId));
    }

    @Override
    public String toString() {
        return "Stream [name=" + name + ", streamId=" + streamId + ", deleted=" + deleted + "]";
    }

    // Linear search by id; returns null when nothing matches.
    public static Stream findStream(Iterable<Stream> streams, StreamId streamId) {
        for (Stream s : streams) {
            if (s.getStreamId().equals(streamId)) {
                return s;
            }
        }
        return null;
    }
}
