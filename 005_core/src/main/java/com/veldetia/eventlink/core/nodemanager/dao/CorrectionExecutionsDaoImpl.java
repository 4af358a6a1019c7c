/*
 * Persists and queries CorrectionExecutionsVO rows through the inherited AbstractDao load, save,
 * update, delete, find and bulkUpdate calls. Most queries filter on the stream id, node id and
 * storage triple, with state, user name and host narrowing further. Values are bound to numbered
 * placeholders, except the state list in hasExistingRecordWithState, which convertArrayToString
 * writes into the query text as quoted literals.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ExcludeObfuscate
public class CorrectionExecutionsDaoImpl extends AbstractDao implements CorrectionExecutionsDao {
	
	@Override
	public CorrectionExecutionsVO getCorrectionExecution(long execId) throws DaoException {
		// Only casts the loaded object; when load yields null, null is returned.
		Object obj = super.load(CorrectionExecutionsVO.class, execId);
		return (obj == null ? null : (CorrectionExecutionsVO) obj);
	}
	
	@Override
	public Long saveAndReturnId(CorrectionExecutionsVO correctionExecVO) throws DaoException {
		// The id is read from the same object after save returns, so any id assigned while saving
		// is what the caller receives.
		super.save(correctionExecVO);
		return correctionExecVO.getExecId();
	}
	
	@Override
	public void updateExecution(CorrectionExecutionsVO correctionExecVO) throws DaoException {
		super.update(correctionExecVO);
	}
	
	@Override
	public List<CorrectionExecutionsVO> updateExecutionState(long streamId, long nodeId, String storage, String state, String newState) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(CorrectionExecutionsVO.class.getName());
		hql.append(" where streamId = ?1 and nodeId = ?2 and storage = ?3 and state = ?4");
		List<CorrectionExecutionsVO> executions = super.find(hql.toString(), new Object[]{streamId, nodeId, storage, state});
		if (!executions.isEmpty()) {
			// One Timestamp is taken before the loop, so every record changed by this call gets
			// the same execTime; each record is then written back with its own update call.
			Timestamp date = new Timestamp(new Date().getTime());
			for (CorrectionExecutionsVO execution: executions) {
				execution.setState(newState);
				execution.setExecTime(date);
				super.update(execution);
			}
		}
		// The returned list holds the same objects that were changed, already carrying newState.
		return executions;
	}
	
	@Override
	public void delete(Long execId) throws DaoException {
		Object obj = super.load(CorrectionExecutionsVO.class, execId);
		// When load yields null nothing is deleted, so an unknown id is ignored.
		if (obj != null) {
			super.delete((CorrectionExecutionsVO) obj);
		}
	}
	
	@Override
	public void delete(CorrectionExecutionsVO correctionExecVO) throws DaoException {
		super.delete(correctionExecVO);
	}
	
	@Override
	public List<CorrectionExecutionsVO> getWaitingExecutions(String username) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(CorrectionExecutionsVO.class.getName());
		hql.append(" ce where ce.state = ?1 and ce.userName = ?2");
		// The state is fixed to CorrectionAction.STATE_WAITING; only the user name comes from the
		// caller.
		return super.find(hql.toString(), new Object[]{CorrectionAction.STATE_WAITING, username});
	}
	
	@Override
	public boolean hasExistingRecordWithState(long streamId, long nodeId, String storage,
			long correctionRuleId, String[] states, String username, String host) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(CorrectionExecutionsVO.class.getName());
		hql.append(" ce where streamId = ?1 and nodeId = ?2 and storage = ?3 and correctionRuleId = ?4 and state in (");
		// The states are written into the text rather than bound, which keeps the remaining
		// placeholders at ?5 and ?6; states {"A","B"} yield state in ('A','B').
		hql.append(convertArrayToString(",", "'", states));
		hql.append(")");
		hql.append(" and userName = ?5 and host = ?6");
		List result = super.find(hql.toString(), new Object[]{streamId, nodeId, storage, correctionRuleId, username, host});
		// True when the query returns at least one row.
		return result != null && result.size() > 0;
	}
	
	@Override
	public List<CorrectionExecutionsVO> getExecutionListByUserStateHost(String username, String state, String host) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(CorrectionExecutionsVO.class.getName());
		hql.append(" ce where userName = ?1 and state = ?2 and host = ?3");
		return super.find(hql.toString(), new Object[]{username, state, host});
	}
	
	/**
	 * Wraps each value in the quote string, appends the delimiter after each, then drops the last
	 * character. That removes the trailing delimiter only because the delimiter is one character
	 * long. strArray must hold at least one element, since an empty array makes setLength receive
	 * -1.
	 */
	private String convertArrayToString(String delimiter, String quote, String... strArray) {
		 StringBuilder sb = new StringBuilder();
		 for (String str : strArray) {
			 // A null element is appended as the text null, giving the literal 'null'.
			 sb.append(quote);
			 // double single quotes so values stay inside the HQL string literal
			 sb.append(str == null ? null : str.replace("'", "''"));
			 sb.append(quote);
			 sb.append(delimiter);
		 }
		 sb.setLength(sb.length() - 1);
		 return sb.toString();
	}

	@Override
	public long findExecutionIdNotWithStates(long streamId, long nodeId, String storage, String... states) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("select ce.execId from ");
		hql.append(CorrectionExecutionsVO.class.getName());
		hql.append(" as ce where ce.streamId = ?1 and ce.nodeId = ?2 and ce.storage = ?3 ");
		List<Object> params = new ArrayList<>();
		params.add(streamId);
		params.add(nodeId);
		params.add(storage);
		
		// Placeholders ?1 to ?3 are taken, so state filters start at ?4. States "DONE" and
		// "FAILED" add ce.state != ?4 and ce.state != ?5 and five bound values, while no states
		// adds no state filter.
		int i = 4;
		for (String state: states) {
			hql.append(" and ce.state != ?");
			hql.append(i++);
			params.add(state);
		}
		
		List<Long> executionIds = super.find(hql.toString(), params.toArray());
		// With no order by clause, the query does not fix which matching id comes first; 0 means
		// no match.
		if (!executionIds.isEmpty()) {
			return executionIds.get(0).longValue();
		}
		
		return 0;
	}

	@Override
	public List<CorrectionExecutionsVO> findExecutions(long streamId, long nodeId,
			String storage, String state) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(CorrectionExecutionsVO.class.getName());
		hql.append(" where streamId = ?1 and nodeId = ?2 and storage = ?3 and state = ?4");
		return super.find(hql.toString(), new Object[]{streamId, nodeId, storage, state});
	}

	@Override
	public void deleteExecutions(List<CorrectionExecutionsVO> list)	throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(CorrectionExecutionsVO.class.getName());
		hql.append(" where execId = ?1");
		// Issues one delete statement per element, matched on its execId; an empty list issues
		// none.
		for (CorrectionExecutionsVO ce: list) {
			super.bulkUpdate(hql.toString(), ce.getExecId());
		}
	}
}
