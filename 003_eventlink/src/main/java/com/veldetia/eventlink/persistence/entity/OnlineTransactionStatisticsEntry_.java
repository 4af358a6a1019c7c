/*
 * JPA static metamodel for OnlineTransactionStatisticsEntry; it inherits the shared statistics
 * attributes and adds a typed Date handle for periodStartTime.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = OnlineTransactionStatisticsEntry.class)
public class OnlineTransactionStatisticsEntry_ extends OnlineTransactionStatistics_
{
    public static volatile SingularAttribute<OnlineTransactionStatisticsEntry, Date>  periodStartTime;

}
