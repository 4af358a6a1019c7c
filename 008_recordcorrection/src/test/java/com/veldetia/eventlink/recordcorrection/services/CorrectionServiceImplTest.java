/*
 * Inserts an execution row and a scheduled-execution row with the same execution id, calls
 * updateCorrectionState on the service bean with STATE_COMPLETE, and checks that both rows are
 * COMPLETE and carry the same commit time. All of this runs in a transaction that the finally
 * block rolls back, so the test writes nothing that lasts.
 */
package com.veldetia.eventlink.recordcorrection.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.service.CorrectionService;

import java.sql.Timestamp;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 008's correction service keeps a scheduled correction's row in step with its execution.
 */
public class CorrectionServiceImplTest {

	private static final long EXECUTION_ID = 990401;

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void startPersistenceUnit() {
		context = new ClassPathXmlApplicationContext("rc-persistence-test.xml");
	}

	@AfterClass
	public static void stopPersistenceUnit() {
		context.close();
	}

	@Test
	public void completingAScheduledCorrectionGivesBothRowsTheCommitTime() throws Exception {
		PlatformTransactionManager transactionManager = context.getBean(PlatformTransactionManager.class);
		TransactionStatus transaction = transactionManager.getTransaction(new DefaultTransactionDefinition());
		try {
			JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
			// 86400000 ms is one day, so both rows start one day in the past, in state WAITING.
			Timestamp created = new Timestamp(System.currentTimeMillis() - 86400000L);
			jdbc.update("insert into ER_CORRECTION_EXECUTIONS (EXECUTIONID, EXECUTIONTIME, CORRECTIONRULEID, CORRECTIONRULENAME, CORRECTIONRULEVERSION,"
					+ " STREAMID, STREAMNAME, NODEID, NODENAME, STORAGE, STATE, USERNAME, HOST)"
					+ " values (?, ?, 1, 'rule', 1, 2, 'stream', 3, 'node', 'st', 'WAITING', 'RctScheduler_User', 'localhost')", EXECUTION_ID, created);
			// Shares EXECUTIONID with the execution row, and the queries below find both rows by
			// that id.
			jdbc.update("insert into ER_SCHEDULED_CORRECTION_EXES (SCHEDULEDEXECUTIONID, EXECUTIONID, CORRECTIONRULEID, CORRECTIONRULENAME,"
					+ " CORRECTIONRULEVERSION, NEXTEXECUTIONTIME, STREAMID, STREAMNAME, NODEID, NODENAME, STORAGE, HOST, STATE)"
					+ " values (?, ?, 1, 'rule', 1, ?, 2, 'stream', 3, 'node', 'st', 'localhost', 'WAITING')", EXECUTION_ID, EXECUTION_ID, created);

			context.getBean(CorrectionService.class).updateCorrectionState(EXECUTION_ID, CorrectionAction.STATE_COMPLETE);

			Map<String, Object> execution = jdbc.queryForMap("select STATE, COMMITTEDTIME from ER_CORRECTION_EXECUTIONS where EXECUTIONID = ?", EXECUTION_ID);
			Map<String, Object> scheduled = jdbc.queryForMap("select STATE, COMMITTEDTIME from ER_SCHEDULED_CORRECTION_EXES where EXECUTIONID = ?", EXECUTION_ID);
			assertEquals("COMPLETE", execution.get("STATE"));
			assertEquals("COMPLETE", scheduled.get("STATE"));
			assertNotNull(execution.get("COMMITTEDTIME"));
			// The commit time must be set, and the scheduled row must hold exactly the same value
			// as the execution row.
			assertEquals(execution.get("COMMITTEDTIME"), scheduled.get("COMMITTEDTIME"));
		} finally {
			// Rolled back even when an assertion fails, which removes the inserted rows and any
			// updates made to them.
			transactionManager.rollback(transaction);
		}
	}
}
