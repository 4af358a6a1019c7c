/*
 * Maps ER_CORRECTION_RULE_CODES, which holds code bytes keyed by the embedded
 * CorrectionRuleCodeId. The overrides map that key's correctionRuleId and codeType properties to
 * columns, and @Proxy(lazy=false) returns loaded instances.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "ER_CORRECTION_RULE_CODES")
public class CorrectionRuleCode implements Serializable {

	@EmbeddedId
	@AttributeOverrides({
			@AttributeOverride(name = "correctionRuleId", column = @Column(name = "CORRECTIONRULEID", precision = 22, scale = 0)),
			@AttributeOverride(name = "codeType", column = @Column(name = "CODETYPE", length = 14, nullable = false)) })
	private CorrectionRuleCodeId id;

	@Lob
	@Column(name = "RULECODE", length = 2147483646, nullable = false)
	private byte[] ruleCode;

	public CorrectionRuleCodeId getId() {
		return this.id;
	}

	public void setId(CorrectionRuleCodeId id) {
		this.id = id;
	}
	
	public byte[] getRuleCode() {
		return this.ruleCode;
	}

	public void setRuleCode(byte[] ruleCode) {
		this.ruleCode = ruleCode;
	}

}
