/*
 * Runs read-only queries over network model node status: monitored and unmonitored nodes,
 * collectors, distributors, and one status by node id and node version id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.NetworkModelNodeStatus;

import java.util.List;

public interface NetworkModelNodeStatusRepository extends ReadOnlyRepository<NetworkModelNodeStatus, Long> {

    List<NetworkModelNodeStatus> findMonitoredNodes();

    List<NetworkModelNodeStatus> findUnMonitoredNodes();

    List<NetworkModelNodeStatus> findCollectors();

    List<NetworkModelNodeStatus> findDistributors();
    
    NetworkModelNodeStatus findByNodeIdAndNodeVersionId(long nodeId, long nodeVersionId);

}
