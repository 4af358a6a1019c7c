/*
 * Static JPA metamodel for Order. It extends AbstractNode_ for the inherited attributes, and the
 * provider fills these fields so criteria queries, including those joining the hostOrders set, can
 * name Order's attributes type-safely.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Order.class)
public class Order_ extends AbstractNode_ {

	public static volatile SingularAttribute<Order, Long> orderId;

	public static volatile SingularAttribute<Order, Long> streamId;

	public static volatile SingularAttribute<Order, Long> nodeId;

	public static volatile SingularAttribute<Order, String> type;

	public static volatile SingularAttribute<Order, String> username;

	public static volatile SingularAttribute<Order, Date> orderGivenAt;
	
	public static volatile SetAttribute<Order, HostOrder> hostOrders;
}
