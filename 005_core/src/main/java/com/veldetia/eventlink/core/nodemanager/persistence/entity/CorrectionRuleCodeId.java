/*
 * Embeddable key pairing a correction rule id with a code type; equals and hashCode both use
 * exactly these two fields.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a rule code: correction rule and code type.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class CorrectionRuleCodeId implements Serializable {

	private long correctionRuleId;
	private String codeType;

	public CorrectionRuleCodeId() {
	}

	public long getCorrectionRuleId() {
		return correctionRuleId;
	}

	public void setCorrectionRuleId(long correctionRuleId) {
		this.correctionRuleId = correctionRuleId;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes the long and treats a null codeType as 0, in line with equals.
		return Objects.hash(correctionRuleId, codeType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class match, so a subclass instance never equals this key.
		if (obj == null || getClass() != obj.getClass())
			return false;
		CorrectionRuleCodeId other = (CorrectionRuleCodeId) obj;
		// The long is compared by value and codeType null-safely, so two keys with the same rule
		// id and a null codeType are equal.
		return correctionRuleId == other.correctionRuleId
				&& Objects.equals(codeType, other.codeType);
	}
}
