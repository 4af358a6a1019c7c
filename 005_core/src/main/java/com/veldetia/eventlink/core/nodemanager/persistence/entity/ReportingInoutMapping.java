/*
 * Entity for EL_REPORTING_INOUT_MAPPING whose only state is its composite key, so each row just
 * links one input id to one output id. Because the pair itself is the key, a given link can be
 * stored only once.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * 
 * ReportingInoutMapping building input-output mapping report for audit purpose.
 */

@Entity
@Proxy(lazy = false)
@Table(name = "EL_REPORTING_INOUT_MAPPING")
public class ReportingInoutMapping implements Serializable {
	
	/**
	 * Both key columns are non-null and 200 characters long, the same length as the id columns of
	 * ReportingInputDetail and ReportingOutputDetail.
	 */
	@EmbeddedId
	@AttributeOverrides(value = {
			@AttributeOverride(name = "inputId", column = @Column(name = "INPUTID", nullable = false, length = 200)),
			@AttributeOverride(name = "outputId", column = @Column(name = "OUTPUTID", nullable = false, length = 200)) })
	private ReportingInoutMappingId id;

	public ReportingInoutMapping() {
	}

	public ReportingInoutMapping(ReportingInoutMappingId id) {
		this.id = id;
	}

	
	public ReportingInoutMappingId getId() {
		return this.id;
	}

	public void setId(ReportingInoutMappingId id) {
		this.id = id;
	}

}
