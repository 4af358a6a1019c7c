/*
 * Typed criteria reference to the nodeId attribute of the statistics key.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;

@SuppressWarnings("unused")
public class NodeRecordStatisticsEntryPK_ {

	public static volatile SingularAttribute<NodeRecordStatisticsEntryPK, Long> nodeId;

}
