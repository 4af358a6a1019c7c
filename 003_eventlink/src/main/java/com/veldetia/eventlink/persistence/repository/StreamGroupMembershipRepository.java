/*
 * Gives JPA access to stream group memberships: finds the group or membership for a stream name
 * and counts the members of a named group.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.StreamGroup;
import com.veldetia.eventlink.persistence.entity.StreamGroupMembership;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StreamGroupMembershipRepository extends JpaRepository<StreamGroupMembership, Long> {
    public StreamGroup getGroupForStream(String streamName);

    public long getStreamGroupMembersCount(String groupName);

    public StreamGroupMembership getStreamGroupMembership(String streamName);
}
