/*
 * JPA static metamodel for the mapped superclass OnlineTransactionStatistics. Each field is a
 * typed attribute handle that the JPA provider fills in when the persistence unit is initialized.
 * The two entry metamodels extend this class, so Criteria queries on either entity reach id,
 * streamId and the latency and count columns through one set of names.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = OnlineTransactionStatistics.class)
public class OnlineTransactionStatistics_
{
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  id;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  streamId;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  averageLatency;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  maximumLatency;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  minimumLatency;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  transactionCommitCount;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  transactionRollbackCount;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  transactionTimeOutCount;
    public static volatile SingularAttribute<OnlineTransactionStatistics, Long>  transactionsPerSecond;
}
