/*
 * JPA static metamodel for OnlineLatencyTimeSlotEntry, giving Criteria queries typed Long handles
 * to a slot's id and its lower and upper bounds.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = OnlineLatencyTimeSlotEntry.class)
public class OnlineLatencyTimeSlotEntry_
{
    public static volatile SingularAttribute<OnlineLatencyTimeSlotEntry, Long>  id;
    public static volatile SingularAttribute<OnlineLatencyTimeSlotEntry, Long>  lowerBound;
    public static volatile SingularAttribute<OnlineLatencyTimeSlotEntry, Long>  upperBound;
}
