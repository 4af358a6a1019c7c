/*
 * Static metamodel for HostOrder. The provider fills these handles so criteria queries can use the
 * id key, the status and the local end time.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(HostOrder.class)
public class HostOrder_ {
    public static volatile SingularAttribute<HostOrder, HostOrder.HostOrderPK> id;
    public static volatile SingularAttribute<HostOrder, String> status;
    public static volatile SingularAttribute<HostOrder, Date> endTimeLocal;
}
