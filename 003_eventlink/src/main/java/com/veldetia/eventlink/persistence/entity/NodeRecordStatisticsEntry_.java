/*
 * Typed attribute references for criteria queries on NodeRecordStatisticsEntry, covering the key,
 * the ten counters and the local and system slot times, but not the two offsets. The JPA provider
 * populates these static fields when the persistence unit starts.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("unused")
@StaticMetamodel(NodeRecordStatisticsEntry.class)
public class NodeRecordStatisticsEntry_ {

	/**
	 * Embedded key path. Combine it with NodeRecordStatisticsEntryPK_.nodeId to filter by node.
	 */
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, NodeRecordStatisticsEntryPK> id;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> created;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> duplicated;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> filtered;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> recordsIn;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> recordsOut;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> reducedInMerging;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> rejected;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> reprocessedIn;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> retrieved;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Long> stored;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Date> localTime;
	public static volatile SingularAttribute<NodeRecordStatisticsEntry, Date> systemTime;

}
