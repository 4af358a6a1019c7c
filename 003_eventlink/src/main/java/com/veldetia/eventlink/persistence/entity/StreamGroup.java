package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.StreamGroupId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Represents a stream group ie a group of streams in eventlink.
 */
@Entity
@Table(name = "EL_STREAM_GROUPS")
public class StreamGroup extends AbstractEntity {

    /**
     * With allocationSize 1, every group takes its id straight from its sequence.
     */
    @Id
    @SequenceGenerator(name = "EL_STREAM_GROUPS_GROUPID_GENERATOR", sequenceName = "EL_STREAM_GROUPID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_STREAM_GROUPS_GROUPID_GENERATOR")
    @Column(name = "GROUPID")
    private long groupId;

    @Column(name = "NAME", nullable = false, length = 50)
    private String name;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    @Column(name = "USERNAME", nullable = false, length = 255)
    private String username;

    /**
     * Memberships are saved and deleted together with the group, and removing one from the list
     * deletes its row (orphanRemoval).
     */
    @OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true, mappedBy = "streamGroup", fetch = FetchType.EAGER)
    private List<StreamGroupMembership> members;

    /**
     * Constructs a new stream group.
     * 
     * @param name
     *            The name of the group.
     * @param description
     *            The description of the group. May be null.
     * @param modificationTime
     *            The last modification timestamp of the group.
     * @param username
     *            The name of the last modifier of the group.
     */
    public StreamGroup(String name, String description, Date modificationTime, String username) {
        this.name = name;
        this.description = description;
        this.modificationTime = modificationTime;
        this.username = username;
        // The JPA constructor leaves members null until the provider fills it in.
        this.members = new ArrayList<StreamGroupMembership>();
    }

    /**
     * The default constructor is only used by JPA (Hibernate).
     */
    public StreamGroup() {
    }

    @Override
    protected Serializable getEntityId() {
        return groupId;
    }

    public StreamGroupId getGroupId() {
        return new StreamGroupId(groupId);
    }

    public void setGroupId(StreamGroupId groupId) {
        this.groupId = groupId.getValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * Returns the live list; changes to it are persisted through the cascade.
     */
    public List<StreamGroupMembership> getRawMemberCollection() {
        return members;
    }

    /**
     * The list of StreamGroup members. If you want to delete or add a stream from a group, use removeMember or
     * addMember.
     * 
     * @return an unmodifiable list of the members of this stream group
     */
    public List<StreamGroupMembership> getMembers() {
        return Collections.unmodifiableList(this.members);
    }

    public void setMembers(List<StreamGroupMembership> members) {
        this.members = members;
    }

    /**
     * Returns true if there is any stream in this stream group that has a stream version that runs on a host
     * that is in the collection
     * 
     * @param hostNames
     *            names of hosts to match streams against
     * @return whether any stream in this stream group is running on any of the hosts
     */
    public boolean hasAnyMemberOnHost(Collection<String> hostNames) {
        // The names are copied into a set so each lookup is constant-time; a null collection
        // throws here.
        Set<String> hostsAsString = new HashSet<String>(hostNames);
        // A host counts as a match when it is in a stream's host log or is the default host of any
        // of its versions, deleted versions included.
        for (StreamGroupMembership member : getMembers()) {
            List<StreamHostLog> hostLogs = member.getStream().getHostLogs();
            for (StreamHostLog streamHostLog : hostLogs) {
                if (hostsAsString.contains(streamHostLog.getHost())) {
                    return true;
                }
            }
            List<StreamVersion> versions = member.getStream().getStreamVersions();
            for (StreamVersion version : versions) {
                if (hostsAsString.contains(version.getDefaultHost())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasMember(String streamName) {
        boolean found = false;
        for (StreamGroupMembership membership : getMembers()) {
            if (membership.getStream().getName().equals(streamName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void addMember(StreamGroupMembership member) {
        // The same live list is put back with setMembers, so the provider keeps the collection it
        // tracks.
        List<StreamGroupMembership> m = getRawMemberCollection();
        m.add(member);
        setMembers(m);
        // The back-reference must be set, because the relation is mapped by streamGroup on the
        // membership side.
        member.setStreamGroup(this);
    }

    public void removeMember(String streamName) {
        List<StreamGroupMembership> m = getRawMemberCollection();
        // Only the first membership whose stream has the given name is removed; nothing happens
        // when none matches.
        int memberToRemoveIndex = -1;
        int count = -1;
        for (StreamGroupMembership membership : m) {
            count++;
            if (membership.getStream().getName().equals(streamName)) {
                memberToRemoveIndex = count;
                break;
            }
        }
        if (memberToRemoveIndex != -1) {
            // Removing by index from the list triggers orphanRemoval, which deletes the membership
            // row.
            m.remove(memberToRemoveIndex);
            setMembers(m);
        }
    }

    public StreamGroup copy() {
        StreamGroup copy = new StreamGroup();
        copy.setGroupId(this.getGroupId());
        copy.setName(this.getName());
        copy.setDescription(this.getDescription());
        copy.setModificationTime(this.getModificationTime());
        copy.setUsername(this.getUsername());
        copy.setMembers(new ArrayList<StreamGroupMembership>());
        // Shallow copy: the list is new, but it holds the same membership objects, which still
        // point back to this group.
        copy.getRawMemberCollection().addAll(this.getRawMemberCollection());
        return copy;
    }

}
