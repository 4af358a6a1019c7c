/*
 * JPA static metamodel for AuditMessage, which lets criteria queries refer to its module,
 * timestamp and user attributes with type checking; the provider fills these fields when it starts
 * up.
 */
package com.veldetia.eventlink.persistence.entity.elui;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AuditMessage.class)
public class AuditMessage_ {
  public static volatile SingularAttribute<AuditMessage, String> moduleId;
  public static volatile SingularAttribute<AuditMessage, Date> timestamp;
  public static volatile SingularAttribute<AuditMessage, String> userId;
}
