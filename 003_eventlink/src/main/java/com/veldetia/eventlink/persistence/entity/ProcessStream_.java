/*
 * Static JPA metamodel exposing ProcessStream's latestVersionId for type-safe criteria queries.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProcessStream.class)
public class ProcessStream_ {

	public static volatile SingularAttribute<ProcessStream, Long> latestVersionId;

}
