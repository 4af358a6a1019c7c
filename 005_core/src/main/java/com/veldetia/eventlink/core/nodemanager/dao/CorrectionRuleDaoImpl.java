/*
 * Loads CorrectionRule entities by id and searches them with HQL built on the CorrectionRule class
 * name.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;

import java.util.List;

@ExcludeObfuscate
public class CorrectionRuleDaoImpl extends AbstractDao implements CorrectionRuleDao {
	
	@Override
	public CorrectionRule getRuleById(long ruleId) throws DaoException {
		Object obj = super.load(CorrectionRule.class, ruleId);
		return (obj == null ? null : (CorrectionRule) obj);
	}

	@Override
	public List<CorrectionRule> getRule(long streamId, long nodeId, String ruleName,
			String ruleVersion, String storage) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(CorrectionRule.class.getName());
		// A version of "-" switches to an id lookup: ruleName is parsed as the rule id, so ("42",
		// "-") finds rule 42. Stream, node and storage are then ignored, and a non-numeric name
		// throws NumberFormatException.
		if ("-".equals(ruleVersion)) {
			hql.append(" rule where rule.correctionRuleId = ?1");
			return super.find(hql.toString(), new Object[]{Long.parseLong(ruleName)});
		}
		
		hql.append(" rule where rule.streamId = ?1 and rule.nodeId = ?2 and rule.name = ?3 and rule.version = ?4 and rule.storage = ?5");
		// Here the version must parse as an int; a null or non-numeric version throws
		// NumberFormatException before any query runs.
		return super.find(hql.toString(), new Object[]{streamId, nodeId, ruleName, Integer.parseInt(ruleVersion), storage});
	}
	
}
