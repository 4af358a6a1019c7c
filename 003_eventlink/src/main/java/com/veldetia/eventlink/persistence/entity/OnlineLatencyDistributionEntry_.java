/*
 * JPA static metamodel for OnlineLatencyDistributionEntry; the provider fills these handles so
 * Criteria queries can reference id, counter, timeSlotId and statisticsId with compile-time types.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = OnlineLatencyDistributionEntry.class)
public class OnlineLatencyDistributionEntry_
{
    public static volatile SingularAttribute<OnlineLatencyDistributionEntry, Long>  id;
    public static volatile SingularAttribute<OnlineLatencyDistributionEntry, Long>  counter;
    public static volatile SingularAttribute<OnlineLatencyDistributionEntry, Long>  timeSlotId;
    public static volatile SingularAttribute<OnlineLatencyDistributionEntry, Long>  statisticsId;
}
