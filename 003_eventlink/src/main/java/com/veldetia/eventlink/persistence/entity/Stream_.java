package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel with the Stream attributes used in criteria queries.
 */
@StaticMetamodel(Stream.class)
public class Stream_ 
{
  public static volatile SingularAttribute<Stream, Long> streamId;

  public static volatile SingularAttribute<Stream, String> name;
}
