/*
 * Gives paged, sorted and Specification-filtered access to versioned Node rows. Lookups go by
 * stream version, node id, highest version, or application and configuration versions, and loaders
 * fetch stream nodes together with their parameters, links or libraries.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Node;
import com.veldetia.eventlink.persistence.entity.NodeLibUsage;
import com.veldetia.eventlink.persistence.entity.Stream;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface NodeRepository extends PagingAndSortingRepository<Node, Long>, JpaSpecificationExecutor<Node> {

    List<Node> findByStreamVersion(long streamVersionId);

    List<Node> findByNodeId(long nodeId);

    List<Node> findMaxVersions();

    Node findMaxVersion(long nodeId);

    Stream findStreamForNode(long nodeId);

    public List<Node> getMonitoredNodes();

    List<NodeLibUsage> getSpecialLibraryUsage(long id);

    /**
     * Each of these three loaders takes a stream version id, and each call runs its own query for
     * one kind of related data.
     */
    public List<Node> loadStreamNodesWithParams(long streamVersionId);

    public List<Node> loadStreamNodesWithLinks(long streamVersionId);

    public List<Node> loadStreamNodesWithLibraries(long streamVersionId);

    List<Node> findNodesWithRejectedStorages();

    List<Node> findByAppVersionAndCfgVersion(long appVersionId, long cfgVersionId);

}
