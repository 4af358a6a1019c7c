/*
 * Static metamodel for criteria queries on NodeLog, declaring only its nodeId, streamLog and type
 * attributes, which the JPA provider fills.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NodeLog.class)
public class NodeLog_ {
	public static volatile SingularAttribute<NodeLog, Long> nodeId;
	public static volatile SingularAttribute<NodeLog, StreamLog> streamLog;
	public static volatile SingularAttribute<NodeLog, String> type;
}
