/*
 * Static JPA metamodel for ReportingOutputDetail, exposing destinationId, distributionEnd and
 * bytesOut so criteria queries can filter and aggregate output detail rows type-safely.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ReportingOutputDetail.class)
public class ReportingOutputDetail_ {

	public static volatile SingularAttribute<ReportingOutputDetail, String> destinationId;
	
	public static volatile SingularAttribute<ReportingOutputDetail, Date> distributionEnd;
	
	public static volatile SingularAttribute<ReportingOutputDetail, Long> bytesOut;
	
}
