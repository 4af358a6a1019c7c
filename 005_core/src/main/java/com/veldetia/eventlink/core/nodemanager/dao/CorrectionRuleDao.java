/*
 * Declares lookups of correction rules, by rule id or by stream, node, name, version and storage.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;

import java.util.List;

public interface CorrectionRuleDao {
	CorrectionRule getRuleById (long ruleId) throws DaoException;
	List<CorrectionRule> getRule (long streamId, long nodeId, String name, String version, String storage) throws DaoException;
}
