/*
 * Links one Stream to one StreamGroup and records who last changed the link and when. StreamGroup
 * holds these rows in its members list and cascades all operations to them. StreamGroup.addMember
 * sets the back reference here through setStreamGroup. The named queries look memberships up by
 * group name or stream name, and the group-name lookups skip streams whose deleted flag is '1'.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.StreamGroupMembershipId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The ?1 placeholders are positional parameters. getByGroupName and getStreamGroupMembersCount
 * only match streams whose deleted column is '0', so soft-deleted streams are left out of listings
 * and counts. The two stream-name queries apply no such filter.
 */
@NamedQueries({
        @NamedQuery(name = "StreamGroupMembership.getByGroupName", query = "SELECT sgm FROM StreamGroupMembership sgm WHERE sgm.streamGroup.name = ?1"
                + " AND sgm.stream.deleted = '0'"),
        @NamedQuery(name = "StreamGroupMembership.getGroupForStream", query = "SELECT sgm.streamGroup FROM StreamGroupMembership sgm WHERE sgm.stream.name = ?1"),
        @NamedQuery(name = "StreamGroupMembership.getStreamGroupMembership", query = "SELECT sgm FROM StreamGroupMembership sgm WHERE sgm.stream.name = ?1"),
        @NamedQuery(name = "StreamGroupMembership.getStreamGroupMembersCount", query = "SELECT count(sgm) FROM StreamGroupMembership sgm WHERE sgm.streamGroup.name = ?1"
                + " AND sgm.stream.deleted = '0'") })
@Entity
@Table(name = "EL_STREAM_GROUP_MEMBERSHIP")
public class StreamGroupMembership extends AbstractEntity {

    // A boxed Long stays null until the sequence assigns a value when the row is persisted.
    @Id
    @SequenceGenerator(name = "EL_STREAM_GROUP_MEMBERID_GENERATOR", sequenceName = "EL_STREAM_GROUP_MEMBERID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_STREAM_GROUP_MEMBERID_GENERATOR")
    @Column(name = "MEMBERSHIPID")
    private Long membershipId;

    // Both join columns are non-nullable, so streamGroup and stream must be set before the entity
    // is flushed.
    @ManyToOne
    @JoinColumn(name = "GROUPID", nullable = false)
    private StreamGroup streamGroup;

    @ManyToOne
    @JoinColumn(name = "STREAMID", nullable = false)
    private Stream stream;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    @Column(name = "USERNAME", nullable = false, length = 255)
    private String username;

    public StreamGroupMembership() {

    }

    // Returns null for an entity that has not yet been persisted, because the id is only generated
    // on persist.
    @Override
    protected Serializable getEntityId() {
        return membershipId;
    }

    // Only sets this side of the relation. The membership is not added to the group's member list,
    // which StreamGroup.addMember does.
    public StreamGroupMembership(StreamGroup streamGroup, Stream stream, Date modificationTime,
            String username) {
        this.streamGroup = streamGroup;
        this.stream = stream;
        this.username = username;
        this.modificationTime = modificationTime;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public StreamGroupMembershipId getMembershipId() {
        return new StreamGroupMembershipId(membershipId);
    }

    public void setMembershipId(StreamGroupMembershipId membershipId) {
        this.membershipId = membershipId.getValue();
    }

    public StreamGroup getStreamGroup() {
        return streamGroup;
    }

    // Called by StreamGroup.addMember so that GROUPID points at the group that now lists this
    // member.
    public void setStreamGroup(StreamGroup streamGroup) {
        this.streamGroup = streamGroup;
    }

    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }
}
