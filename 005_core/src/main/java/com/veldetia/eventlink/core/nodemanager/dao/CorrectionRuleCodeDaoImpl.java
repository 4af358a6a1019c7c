/*
 * Stores and loads CorrectionRuleCode entities through AbstractDao, keyed by a
 * CorrectionRuleCodeId.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCode;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCodeId;

public class CorrectionRuleCodeDaoImpl extends AbstractDao implements CorrectionRuleCodeDao {

	@Override
	public CorrectionRuleCode getRuleCodeById(CorrectionRuleCodeId id)
			throws DaoException {
		Object obj = super.load(CorrectionRuleCode.class, id);
		return (obj == null ? null : (CorrectionRuleCode) obj);
	}
	
	@Override
	public CorrectionRuleCode getRuleCode(long correctionRuleId, String codeType) throws DaoException {
		// Builds the composite key from the rule id and code type, then delegates to
		// getRuleCodeById, so both lookups share one load path and one result handling.
		CorrectionRuleCodeId id = new CorrectionRuleCodeId();
		id.setCorrectionRuleId(correctionRuleId);
		id.setCodeType(codeType);
		return getRuleCodeById(id);
	}

	@Override
	public void save(CorrectionRuleCode correctionRuleCode) throws DaoException {
		super.save(correctionRuleCode);
	}
}
