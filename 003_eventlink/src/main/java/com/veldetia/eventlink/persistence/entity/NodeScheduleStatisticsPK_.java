/*
 * Lists the two attributes of the schedule statistics key, nodeId and scheduleId, as typed
 * references that the JPA provider fills for criteria queries.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel for NodeScheduleStatisticsPK.
 */
@SuppressWarnings("unused")
@StaticMetamodel(NodeScheduleStatisticsPK.class)
public class NodeScheduleStatisticsPK_ {

    public static volatile SingularAttribute<NodeScheduleStatisticsPK, Long> nodeId;
    public static volatile SingularAttribute<NodeScheduleStatisticsPK, String> scheduleId;

}
