/*
 * Static JPA metamodel for ReportingInputDetail, exposing sourceId, collectionEnd and bytesIn so
 * criteria queries can filter and aggregate input detail rows type-safely.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ReportingInputDetail.class)
public class ReportingInputDetail_ {

	public static volatile SingularAttribute<ReportingInputDetail, String> sourceId;
	
	public static volatile SingularAttribute<ReportingInputDetail, Date> collectionEnd;
	
	public static volatile SingularAttribute<ReportingInputDetail, Long> bytesIn;
	
}
