/*
 * JPA static metamodel for EnrichedOrder. The persistence provider fills these static attribute
 * handles at startup so criteria queries can refer to ids, type, user, names, order time and host
 * orders type-safely instead of by string names. The primitive orderId field is typed here as
 * Long.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(EnrichedOrder.class)
public class EnrichedOrder_ extends AbstractNode_{
    public static volatile SingularAttribute<EnrichedOrder, Long> orderId;
    public static volatile SingularAttribute<EnrichedOrder, Long> streamId;
    public static volatile SingularAttribute<EnrichedOrder, Long> nodeId;
    public static volatile SingularAttribute<EnrichedOrder, String> type;
    public static volatile SingularAttribute<EnrichedOrder, String> username;
    public static volatile SingularAttribute<EnrichedOrder, String> nodeName;
    public static volatile SingularAttribute<EnrichedOrder, String> streamName;
    public static volatile SingularAttribute<EnrichedOrder, Date> orderGivenAt;
    public static volatile SetAttribute<Order, HostOrder> hostOrders;
    
    
}
