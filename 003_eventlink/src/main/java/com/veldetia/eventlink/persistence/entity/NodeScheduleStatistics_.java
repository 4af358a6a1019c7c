/*
 * Typed references for criteria queries on NodeScheduleStatistics, covering the key, the three
 * local times, status, type, tryCount and both names. The GMT and system times and all offsets
 * have no entry here, so criteria on them must name the attribute by string.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel for the NodeScheduleStatistics entity.
 */
@SuppressWarnings("unused")
@StaticMetamodel(NodeScheduleStatistics.class)
public class NodeScheduleStatistics_ {

	public static volatile SingularAttribute<NodeScheduleStatistics, NodeScheduleStatisticsPK> id;
	public static volatile SingularAttribute<NodeScheduleStatistics, Date> requestedStartLocal;
	public static volatile SingularAttribute<NodeScheduleStatistics, Date> actualStartLocal;
	public static volatile SingularAttribute<NodeScheduleStatistics, Date> endLocal;
	public static volatile SingularAttribute<NodeScheduleStatistics, String> status;
	public static volatile SingularAttribute<NodeScheduleStatistics, String> type;
	public static volatile SingularAttribute<NodeScheduleStatistics, Long> tryCount;
	public static volatile SingularAttribute<NodeScheduleStatistics, String> nodeName;
	public static volatile SingularAttribute<NodeScheduleStatistics, String> streamName;
}
