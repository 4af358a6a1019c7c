/*
 * Static JPA metamodel for StreamLog, giving criteria queries a typed streamId attribute.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(StreamLog.class)
public class StreamLog_
{
  public static volatile SingularAttribute<StreamLog,Long> streamId;
}
