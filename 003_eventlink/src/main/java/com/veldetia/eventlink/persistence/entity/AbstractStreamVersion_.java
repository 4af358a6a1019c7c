/*
 * Static metamodel whose fields the JPA provider fills when the persistence unit starts, so
 * criteria queries can name a stream version's id and stream with checked types.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel for AbstractStreamVersion.
 */
@SuppressWarnings("rawtypes")
@StaticMetamodel(AbstractStreamVersion.class)
public class AbstractStreamVersion_
{
  public static volatile SingularAttribute<AbstractStreamVersion, Long> streamVersionId;

  public static volatile SingularAttribute<AbstractStreamVersion, Stream> stream;
}
