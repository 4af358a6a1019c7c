/*
 * Builds a SchedulerTaskCollector over the DAOs of a Spring test context and checks the tasks it
 * makes from the RCTSchedule row of one node in EL_NODE_SETTINGS. setSchedule writes that row with
 * a chosen modification time, and the result of getTasks is read back as a SchedulerTaskTable.
 * Tasks are looked up by a key made of stream, node, setting name, storage, rule and version. The
 * row is deleted after each test, so every test starts without one.
 */
package com.veldetia.eventlink.recordcorrection.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldetia.eventlink.core.nodemanager.dao.AttributeDao;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleDao;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.recordcorrection.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.dao.ScheduledCorrectionExecutionsDao;

import java.sql.Timestamp;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The record-correction scheduler's task collector reads the RCTSchedule node settings through
 * the Node Manager's AttributeDao and keeps one cron4j task per storage rule.
 */
public class SchedulerTaskCollectorTest {

	private static final long STREAM_ID = 990301;
	private static final long NODE_ID = 990302;
	/**
	 * Evaluates to "990301_990302_RCTSchedule_"; task() appends storage, rule and version, for
	 * example "stA_ruleA_1".
	 */
	private static final String KEY_PREFIX = STREAM_ID + "_" + NODE_ID + "_RCTSchedule_";

	private static ClassPathXmlApplicationContext context;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void startPersistenceUnit() {
		context = new ClassPathXmlApplicationContext("rc-persistence-test.xml");
		jdbc = new JdbcTemplate(context.getBean(DataSource.class));
	}

	@AfterClass
	public static void stopPersistenceUnit() {
		context.close();
	}

	@After
	public void deleteSetting() {
		jdbc.update("delete from EL_NODE_SETTINGS where NODEID = ?", NODE_ID);
	}

	private SchedulerTaskCollector collector() {
		return new SchedulerTaskCollector(null, null, "localhost", 1, 0, context.getBean(AttributeDao.class), "RCTSchedule",
				context.getBean(StreamDao.class), context.getBean(NodeDao.class), context.getBean(CorrectionRuleDao.class),
				context.getBean(CorrectionExecutionsDao.class), context.getBean(ScheduledCorrectionExecutionsDao.class), null);
	}

	/**
	 * Updates the row and inserts it only when no row was updated, so each call leaves exactly one
	 * row with the given value and modification time.
	 */
	private void setSchedule(String value, long modified) {
		if (jdbc.update("update EL_NODE_SETTINGS set VALUE = ?, MODIFICATIONTIME = ? where NODEID = ? and NAME = 'RCTSchedule'",
				value, new Timestamp(modified), NODE_ID) == 0) {
			jdbc.update("insert into EL_NODE_SETTINGS (NODEID, NAME, STREAMID, USERNAME, MODIFICATIONTIME, VALUE) values (?, 'RCTSchedule', ?, 'test', ?, ?)",
					NODE_ID, STREAM_ID, new Timestamp(modified), value);
		}
	}

	private SchedulerTask task(SchedulerTaskTable table, String storageRule) {
		return (SchedulerTask) table.getTask(KEY_PREFIX + storageRule);
	}

	@Test
	public void eachStorageRuleOfTheSettingBecomesATask() {
		// Each rule takes four comma-separated fields: storage, rule, version and pattern. This
		// value gives stA/ruleA/1 with "0|30 * * * *" and stB/ruleB/2 with "15 3 * * 1".
		setSchedule("stA,ruleA,1,0|30 * * * *,stB,ruleB,2,15 3 * * 1", System.currentTimeMillis());

		SchedulerTaskTable table = (SchedulerTaskTable) collector().getTasks();

		assertEquals(2, table.size());
		SchedulerTask a = task(table, "stA_ruleA_1");
		assertEquals("stA", a.getStorageName());
		assertEquals("ruleA", a.getRuleName());
		assertEquals("1", a.getRuleVersion());
		assertEquals(NODE_ID, a.getNodeID());
		assertEquals(STREAM_ID, a.getStreamID());
		// '|' stands for ',' inside a pattern, since ',' separates the fields of the setting
		assertEquals("0,30 * * * *", a.getSchedulingPattern().toString());
		assertEquals("15 3 * * 1", task(table, "stB_ruleB_2").getSchedulingPattern().toString());
	}

	@Test
	public void aChangedSettingUpdatesKeepsOrDropsItsTasks() {
		// Starts one minute back, and each later setting is one second newer, so every change
		// carries a later modification time than the one before.
		long modified = System.currentTimeMillis() - 60000;
		setSchedule("stA,ruleA,1,0 * * * *,stB,ruleB,1,5 * * * *", modified);
		SchedulerTaskCollector collector = collector();

		// a rule with an invalid pattern is left out; one no longer named is removed
		setSchedule("stA,ruleA,1,10 * * * *,stC,ruleC,1,61 * * * *", modified + 1000);
		SchedulerTaskTable table = (SchedulerTaskTable) collector.getTasks();
		assertEquals(1, table.size());
		assertEquals("10 * * * *", task(table, "stA_ruleA_1").getSchedulingPattern().toString());
		assertNull(task(table, "stB_ruleB_1"));

		// With the value "none", getTasks must return an empty table.
		setSchedule("none", modified + 2000);
		assertEquals(0, collector.getTasks().size());
	}
}
