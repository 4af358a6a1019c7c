/*
 * Stores, finds, updates and deletes correction execution records through the inherited
 * AbstractDao operations, using HQL built from the CorrectionExecutionsVO class name and numbered
 * ?n parameters. Most lookups filter on the same key of stream id, node id and storage, optionally
 * narrowed by state, correction rule, user name and host. updateExecutionState reads the matching
 * rows and writes each one back with a new state and time. The methods are independent, so no call
 * order is needed between them, and each one surfaces failures as DaoException.
 */
package com.veldetia.eventlink.recordcorrection.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.AbstractDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ExcludeObfuscate
public class CorrectionExecutionsDaoImpl extends AbstractDao implements CorrectionExecutionsDao
{
    @Override
    public CorrectionExecutionsVO getCorrectionExecution(long execId) throws DaoException
    {
        // The record is read by its primary key, and a missing record is returned as null rather
        // than failing the cast.
        Object obj = super.load(CorrectionExecutionsVO.class, execId);

        return obj == null ? null : (CorrectionExecutionsVO) obj;
    }

    @Override
    public Long saveAndReturnId(CorrectionExecutionsVO correctionExecVO) throws DaoException
    {
        // The id is read back from the object after save, so the result depends on save assigning
        // the generated id to the object passed in.
        super.save(correctionExecVO);

        return correctionExecVO.getExecId();
    }

    @Override
    public void updateExecution(CorrectionExecutionsVO correctionExecVO) throws DaoException
    {
        super.update(correctionExecVO);
    }

    @Override
    public List<CorrectionExecutionsVO> updateExecutionState(long streamId, long nodeId, String storage, String state, String newState)
            throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(CorrectionExecutionsVO.class.getName());
        hql.append(" where streamId = ?1 and nodeId = ?2 and storage = ?3 and state = ?4");

        // All rows with exactly the old state are loaded first, and each one is then changed and
        // updated individually rather than by a single bulk statement.
        List<CorrectionExecutionsVO> executions = super.find(hql.toString(), new Object[] { Long.valueOf(streamId),
                Long.valueOf(nodeId), storage, state });
        if (!executions.isEmpty())
        {
            // One timestamp is taken before the loop, so every execution changed by this call gets
            // the same execTime.
            Timestamp date = new Timestamp(new Date().getTime());
            for (CorrectionExecutionsVO execution : executions)
            {
                execution.setState(newState);
                execution.setExecTime(date);
                super.update(execution);
            }

        }

        // The returned list holds the same objects that were updated, so callers see the new state
        // and time, and an empty list means nothing matched.
        return executions;
    }

    @Override
    public void delete(Long execId) throws DaoException
    {
        // Loading first means an id with no record is silently ignored instead of reaching delete.
        Object obj = super.load(CorrectionExecutionsVO.class, execId);
        if (obj != null)
        {
            super.delete((CorrectionExecutionsVO) obj);
        }
    }

    @Override
    public void delete(CorrectionExecutionsVO correctionExecVO) throws DaoException
    {
        super.delete(correctionExecVO);
    }

    @Override
    public List<CorrectionExecutionsVO> getWaitingExecutions(String username, String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(CorrectionExecutionsVO.class.getName());
        hql.append(" ce where ce.state = ?1 and ce.userName = ?2 and ce.host = ?3");

        return super.find(hql.toString(), new Object[] { CorrectionAction.STATE_WAITING, username, host });
    }

    @Override
    public boolean hasExistingRecordWithState(long streamId, long nodeId, String storage, long correctionRuleId, String[] states,
            String username, String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(CorrectionExecutionsVO.class.getName());
        // The userName and host conditions come after the state list in the text, but they keep
        // numbers 5 and 6, so the parameter list must hold them before any state value.
        hql.append(" ce where streamId = ?1 and nodeId = ?2 and storage = ?3 and correctionRuleId = ?4 and state in (");

        List<Object> params = new ArrayList<>();
        params.add(Long.valueOf(streamId));
        params.add(Long.valueOf(nodeId));
        params.add(storage);
        params.add(Long.valueOf(correctionRuleId));
        params.add(username);
        params.add(host);

        // states are bound as parameters ?7, ?8, ... following the fixed ones
        String[] statePlaceholders = new String[states.length];
        for (int i = 0; i < states.length; i++)
        {
            // With states {"A", "B"} this produces ?7 and ?8, giving "state in (?7,?8)" and a
            // params array of eight values, where position n-1 holds the value for ?n.
            statePlaceholders[i] = "?" + (i + 7);
            params.add(states[i]);
        }
        hql.append(convertArrayToString(",", "", statePlaceholders)).append(")");
        hql.append(" and userName = ?5 and host = ?6");

        List result = super.find(hql.toString(), params.toArray());
        // Only whether any row matched is reported; the rows themselves are discarded.
        return result != null && result.size() > 0;
    }

    @Override
    public List<CorrectionExecutionsVO> getExecutionListByUserStateHost(String username, String state, String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(CorrectionExecutionsVO.class.getName());
        hql.append(" ce where userName = ?1 and state = ?2 and host = ?3");

        List result = super.find(hql.toString(), new Object[] { username, state, host });
        return result;
    }

    /**
     * Joins the array elements, each enclosed in the given sign, separated by the given delimiter.
     * 
     * @param delim
     *            delimiter placed between elements
     * @param enclosedSign
     *            sign placed on both sides of each element
     * @param strArray
     *            elements to join
     * @return the joined string
     */
    private String convertArrayToString(final String delim, final String enclosedSign, final String... strArray)
    {
        final StringBuilder sb = new StringBuilder();

        for (String str : strArray)
        {
            sb.append(enclosedSign).append(str).append(enclosedSign).append(delim);
        }

        // Only the final character is dropped, which is the trailing delimiter given the
        // single-character "," that the only caller passes; for {"?7","?8"} the text "?7,?8,"
        // becomes "?7,?8".
        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    @Override
    public long findExecutionIdNotWithStates(long streamId, long nodeId, String storage, String... states) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("select ce.execId from ").append(CorrectionExecutionsVO.class.getName());
        hql.append(" as ce where ce.streamId = ?1 and ce.nodeId = ?2 and ce.storage = ?3 ");

        List<Object> params = new ArrayList<>();
        params.add(Long.valueOf(streamId));
        params.add(Long.valueOf(nodeId));
        params.add(storage);

        int i = 4;
        for (String state : states)
        {
            // Each excluded state adds its own inequality, numbered from ?4 upward; states
            // {"X","Y"} add "ce.state != ?4 and ce.state != ?5", while no states leaves only the
            // stream, node and storage filter.
            hql.append(" and ce.state != ?").append(i++);
            params.add(state);
        }
        List<Long> executionIds = super.find(hql.toString(), params.toArray());
        if (!executionIds.isEmpty())
        {
            // The query has no ordering, so "first" is whichever id the query returns first.
            return executionIds.get(0).longValue();
        }

        return 0;
    }

    @Override
    public List<CorrectionExecutionsVO> findExecutions(long streamId, long nodeId, String storage, String state) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(CorrectionExecutionsVO.class.getName());
        hql.append(" where streamId = ?1 and nodeId = ?2 and storage = ?3 and state = ?4");

        return super.find(hql.toString(), new Object[] { Long.valueOf(streamId), Long.valueOf(nodeId), storage, state });
    }

    @Override
    public void deleteExecutions(List<CorrectionExecutionsVO> list) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("delete from ").append(CorrectionExecutionsVO.class.getName());
        hql.append(" where execId = ?1");

        for (CorrectionExecutionsVO ce : list)
        {
            // Each execution is deleted by its id with a separate statement, so an empty list runs
            // no statements.
            super.bulkUpdate(hql.toString(), ce.getExecId());
        }
    }
}
