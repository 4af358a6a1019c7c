/*
 * Declares saving correction rule code entries and finding one by its composite key, given either
 * as a CorrectionRuleCodeId or as its rule id and code type.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCode;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCodeId;

public interface CorrectionRuleCodeDao {

	void save(CorrectionRuleCode correctionRuleCode) throws DaoException;
	CorrectionRuleCode getRuleCodeById (CorrectionRuleCodeId id) throws DaoException;
	CorrectionRuleCode getRuleCode (long correctionRuleId, String codeType) throws DaoException;
}
