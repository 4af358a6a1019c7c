/*
 * Integration tests that run the Node Manager DAOs and services against a real database. A Spring
 * context, built once per class, supplies the data source, the transaction manager and the DAOs.
 * Each test inserts its fixture rows with plain SQL through the JdbcTemplate, then drives a DAO
 * and checks the results, either through the DAO or by reading columns back with SQL. A
 * transaction opened before each test and rolled back after it wraps both kinds of access.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBMessage;
import com.veldetia.eventlink.core.nodemanager.node.Attribute;
import com.veldetia.eventlink.core.nodemanager.service.EventService;
import com.veldetia.eventlink.core.nodemanager.node.NodeAttributes;
import com.veldetia.eventlink.core.nodemanager.stream.StreamStateLoader;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamVO;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderId;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseId;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.SystemConfigVO;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortId;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortVO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
 * The Node Manager's persistence unit on the test database, and the DAOs the orders use reading
 * and writing rows a test inserted. Each test runs in a transaction that is rolled back.
 */
public class NodeManagerDaoTest {

	/**
	 * Fixed ids and host names shared by all tests. They never collide across tests, because every
	 * test's rows are rolled back.
	 */
	private static final String HOST = "nmtest-host";
	private static final String OTHER_HOST = "nmtest-other";
	private static final long STREAM_ID = 990201;
	private static final long STREAM_VERSION_ID = 990202;
	private static final long NODE_ID = 990203;
	private static final long NODE_VERSION_ID = 990204;
	private static final long SYSTEM_CONFIG_ID = 990205;

	/**
	 * These are static, so the context and the beans taken from it are created once and shared by
	 * every test in the class.
	 */
	private static ClassPathXmlApplicationContext context;
	private static JdbcTemplate jdbc;
	private static PlatformTransactionManager transactionManager;
	private static TransactionConfig transactionConfig;
	private static OrderDao orderDao;
	private static StreamDao streamDao;
	private static NodeDao nodeDao;
	private static HostDao hostDao;

	private TransactionStatus transaction;

	@BeforeClass
	public static void startPersistenceUnit() {
		// Loads the test persistence configuration from the classpath; every later lookup takes a
		// bean from this context by type.
		context = new ClassPathXmlApplicationContext("nm-persistence-test.xml");
		// Gives raw SQL access on the DAOs' own data source. The tests depend on it seeing the
		// rows the DAOs write within the open transaction, and on the DAOs seeing rows it writes.
		jdbc = new JdbcTemplate(context.getBean(DataSource.class));
		transactionManager = context.getBean(PlatformTransactionManager.class);
		transactionConfig = context.getBean(TransactionConfig.class);
		orderDao = context.getBean(OrderDao.class);
		streamDao = context.getBean(StreamDao.class);
		nodeDao = context.getBean(NodeDao.class);
		hostDao = context.getBean(HostDao.class);
	}

	@AfterClass
	public static void stopPersistenceUnit() {
		context.close();
	}

	@Before
	public void begin() {
		// transactionConfig serves as the transaction definition, so the tests run under the same
		// settings that the stream state loader below is given.
		transaction = transactionManager.getTransaction(transactionConfig);
	}

	@After
	public void rollback() {
		// Rolling back undoes every insert and DAO write made by the test, so no test sees another
		// test's rows.
		transactionManager.rollback(transaction);
	}

	private long insertOrder() {
		// The id comes from the order sequence, so it cannot clash with existing orders. The
		// insert adds no host order rows, so no host has taken the order yet.
		long orderId = jdbc.queryForObject("select nextval('EL_ORDERID_SEQ')", Long.class);
		jdbc.update("insert into EL_NM_ORDERS (ORDERID, ORDERGIVENAT, USERNAME, TYPE) values (?, ?, 'test', 'START_STREAM')",
				orderId, new Timestamp(System.currentTimeMillis()));
		return orderId;
	}

	private static List<Long> orderIds(List<OrderVO> orders) {
		List<Long> ids = new ArrayList<Long>();
		// Only the ids are kept because the tests check membership with contains, which holds
		// whatever other orders the database already contains.
		for (OrderVO order : orders) {
			ids.add(order.getOrderId());
		}
		return ids;
	}

	private HostOrderVO createHostOrder(long orderId, String host) throws DaoException {
		HostOrderId id = new HostOrderId();
		id.setOrderId(orderId);
		id.setHost(host);
		HostOrderVO hostOrder = new HostOrderVO();
		hostOrder.setId(id);
		// Every host order starts as NOTSTARTED. The VO is returned so that a test can change its
		// status and update it.
		hostOrder.setStatus("NOTSTARTED");
		orderDao.createHostOrder(hostOrder);
		return hostOrder;
	}

	private static OrderPhaseVO phase(long orderId, String host, long phaseId, String type, String targetId) {
		OrderPhaseId id = new OrderPhaseId();
		id.setOrderId(orderId);
		id.setHost(host);
		id.setPhaseId(phaseId);
		OrderPhaseVO phase = new OrderPhaseVO(id, type, true, false);
		// For MILESTONE phases, the target id is the milestone name that getMilestonePhases
		// matches; the tests pass null for the START_NODE phase.
		phase.setTargetId(targetId);
		return phase;
	}

	private void insertStream() {
		jdbc.update("insert into EL_STREAMS (STREAMID, NAME, DELETED) values (?, 'nmtest-stream', '0')", STREAM_ID);
		// Adds version 1 of the stream, with HOST as its default host; the stream tests look the
		// stream up through this version id.
		jdbc.update("insert into EL_STREAM_VERSIONS (STREAMVERSIONID, STREAMID, STREAMVERSION, DEFAULTHOST, USERNAME, MODIFICATIONTIME, DELETED)"
				+ " values (?, ?, 1, ?, 'test', ?, '0')", STREAM_VERSION_ID, STREAM_ID, HOST, new Timestamp(System.currentTimeMillis()));
	}

	@Test
	public void anOrderIsNextForAHostUntilTheHostTakesItAndIncompleteUntilItEnds() throws DaoException {
		long orderId = insertOrder();
		assertTrue(orderIds(orderDao.getNextOrders(HOST)).contains(orderId));

		// Once HOST has a host order, the order stops being next for HOST but stays next for
		// OTHER_HOST, since taking an order is per host. It counts as incomplete for HOST while
		// its status is NOTSTARTED.
		HostOrderVO hostOrder = createHostOrder(orderId, HOST);
		assertFalse(orderIds(orderDao.getNextOrders(HOST)).contains(orderId));
		assertTrue(orderIds(orderDao.getNextOrders(OTHER_HOST)).contains(orderId));
		assertTrue(orderIds(orderDao.getIncompleteOrders(HOST)).contains(orderId));

		// Setting COMPLETED with an end time takes the order out of HOST's incomplete list; the
		// SQL read confirms that the update reached the row.
		hostOrder.setStatus("COMPLETED");
		hostOrder.setEndTimeGMT(new Date());
		orderDao.updateHostOrder(hostOrder);
		assertFalse(orderIds(orderDao.getIncompleteOrders(HOST)).contains(orderId));
		assertEquals("COMPLETED", jdbc.queryForObject("select STATUS from EL_NM_HOST_ORDERS where ORDERID = ? and HOST = ?",
				String.class, orderId, HOST));
	}

	@Test
	public void phasesComeBackPerHostInPhaseOrderAndMilestonesAcrossHosts() throws DaoException {
		long orderId = insertOrder();
		createHostOrder(orderId, HOST);
		createHostOrder(orderId, OTHER_HOST);
		// The phases are passed out of order (HOST phase 2 before phase 1), so the read checks the
		// sorting. Milestone m1 is set on HOST phase 2 and on OTHER_HOST phase 1, which gives two
		// m1 phases across the hosts.
		orderDao.addOrderPhases(Arrays.asList(phase(orderId, HOST, 2, "MILESTONE", "m1"), phase(orderId, HOST, 1, "START_NODE", null),
				phase(orderId, OTHER_HOST, 1, "MILESTONE", "m1"), phase(orderId, OTHER_HOST, 2, "MILESTONE", "m2")));

		List<OrderPhaseVO> phases = orderDao.getOrderPhases(orderId, HOST);
		assertEquals(2, phases.size());
		assertEquals(1, phases.get(0).getId().getPhaseId());
		assertEquals(2, phases.get(1).getId().getPhaseId());
		assertEquals(2, orderDao.getMilestonePhases(orderId, "m1").size());

		OrderPhaseVO phase = orderDao.getOrderPhase(orderId, HOST, 1);
		phase.setStatus("COMPLETED");
		orderDao.updateOrderPhase(phase);
		assertEquals("COMPLETED", jdbc.queryForObject("select STATUS from EL_NM_ORDER_PHASES where ORDERID = ? and HOST = ? and PHASEID = 1",
				String.class, orderId, HOST));
		// A phase number with no row yields null rather than an exception.
		assertNull(orderDao.getOrderPhase(orderId, HOST, 3));
	}

	@Test
	public void aStreamRunsOnAHostWhileItsExecStreamIsTheActiveVersion() throws Exception {
		insertStream();
		assertEquals("nmtest-stream", streamDao.getStream(STREAM_ID).getName());
		assertEquals(STREAM_ID, streamDao.getStreamID(STREAM_VERSION_ID));

		streamDao.createExecStream(new ExecStreamVO(new ExecStreamId(STREAM_VERSION_ID, HOST), true));
		assertEquals(1, streamDao.getExecStreams(HOST).size());

		ExecStreamVO execStream = streamDao.getExecStream(STREAM_VERSION_ID, HOST);
		// Clearing the active flag drops the exec stream from getExecStreams, although its row
		// still exists, as the successful delete afterwards shows.
		execStream.setActiveVersion(false);
		streamDao.updateExecStream(execStream);
		assertTrue(streamDao.getExecStreams(HOST).isEmpty());

		streamDao.deleteExecStream(STREAM_VERSION_ID, HOST);
		assertNull(streamDao.getExecStream(STREAM_VERSION_ID, HOST));
	}

	@Test
	public void missingStreamVersionsAndExecStreamsAreReported() throws DaoException {
		// insertStream is not called here, so neither the stream version nor an exec stream
		// exists, and both calls must throw.
		try {
			streamDao.getStreamID(STREAM_VERSION_ID);
			fail("unknown stream version");
		} catch (ObjectNotFoundException e) {
			// expected
		}
		try {
			streamDao.deleteExecStream(STREAM_VERSION_ID, HOST);
			fail("unknown exec stream");
		} catch (DaoException e) {
			// expected
		}
	}

	@Test
	public void nodeSettingsOfAStoredStreamStateAreLoadedAgain() throws Exception {
		insertStream();
		// Two settings are stored with the node, so the reload shows one changed value (priority
		// 5, then 9) and one kept value (diagnosticLevel 1).
		NodeAttributes attributes = new NodeAttributes();
		attributes.addAttribute(new Attribute(Attribute.priority, "5"));
		attributes.addAttribute(new Attribute(Attribute.diagnosticLevel, "1"));
		ExecNodeVO execNode = new ExecNodeVO();
		execNode.setId(new ExecNodeId(STREAM_VERSION_ID, HOST, NODE_VERSION_ID));
		execNode.setStatus("RUNNING");
		execNode.setNodeExecId(7L);
		execNode.setExecNodeSettings(attributes.getAttributeVOs(HOST, STREAM_VERSION_ID, NODE_VERSION_ID));
		ExecStreamVO execStream = new ExecStreamVO(new ExecStreamId(STREAM_VERSION_ID, HOST), true);
		execStream.setExecNodes(Collections.singleton(execNode));
		// The exec node and its settings are stored only through updateExecStream on the stream;
		// the loader below reads them back from there.
		streamDao.updateExecStream(execStream);

		// as a SETTINGS order's ChangeSettingPhase stores a changed value
		ExecNodeSettingId settingId = new ExecNodeSettingId();
		settingId.setStreamVersionId(STREAM_VERSION_ID);
		settingId.setHost(HOST);
		settingId.setNodeVersionId(NODE_VERSION_ID);
		settingId.setName(Attribute.priority);
		ExecNodeSettingVO setting = new ExecNodeSettingVO();
		setting.setId(settingId);
		setting.setValue("9");
		streamDao.saveOrUpdateExecSetting(setting);
		// Clearing the entity manager detaches the entities created above, so the loader reads
		// rows from the database instead of reusing cached objects.
		EntityManagerFactoryUtils.getTransactionalEntityManager(context.getBean(EntityManagerFactory.class)).clear();

		StreamStateLoader loader = new StreamStateLoader();
		loader.setHost(HOST);
		loader.setStreamVersionID(STREAM_VERSION_ID);
		loader.setStreamDao(streamDao);
		loader.setTransactionManager(transactionManager);
		loader.setTransactionConfig(transactionConfig);
		// init reads the stored state of the exec stream set up above; node states and attributes
		// come back keyed by node version id, here 990204.
		loader.init();
		assertEquals(7, loader.getNodeStates().get(NODE_VERSION_ID).getNodeExecID());
		NodeAttributes loaded = loader.getNodeAttributes().get(NODE_VERSION_ID);
		assertEquals("9", loaded.getAttribute(Attribute.priority).getValue());
		assertEquals("1", loaded.getAttribute(Attribute.diagnosticLevel).getValue());
	}

	@Test
	public void aSystemConfigWithoutATrsWarningThresholdIsLoaded() throws DaoException {
		// No value is given for the TRS warning threshold, and the assertion expects it to load as
		// 0.
		jdbc.update("insert into EL_SYSTEM_CONFIG (SYSTEMCONFIGID, SYSTEMTIMEZONE, DIAGFILES, DIAGROWSPERFILE, DATAZEROTHRESHOLD,"
				+ " ALARMDISPATCHERPORT, SENDWARNINGS, EXECLOGDAYS) values (?, 'UTC', 5, 10000, 0, 0, 0, 7)", SYSTEM_CONFIG_ID);
		// The DAO is built with new and then autowired by the context, so it gets its injected
		// dependencies without being a bean of the context. The config id selects the row to load.
		SystemConfigDaoImpl systemConfigDao = new SystemConfigDaoImpl();
		context.getAutowireCapableBeanFactory().autowireBean(systemConfigDao);
		systemConfigDao.setSystemConfigID(SYSTEM_CONFIG_ID);
		SystemConfigVO systemConfig = systemConfigDao.getSystemConfig();
		assertEquals("UTC", systemConfig.getSystemTimeZone());
		assertEquals(0, systemConfig.getTrsWarningThreshold());
	}

	@Test
	public void theNodeLogTellsAKnownNodesHostAndKeepsItsStatus() throws DaoException {
		jdbc.update("insert into EL_NODE_LOG (NODEID, STREAMID, TYPE, NAME, HOST, ACTIVENODE) values (?, ?, 'PROCESS', 'nmtest-node', ?, 1)",
				NODE_ID, STREAM_ID, HOST);
		NodeLogVO nodeLog = nodeDao.getNodeLog(NODE_ID);
		assertEquals(HOST, nodeLog.getHost());
		assertEquals("nmtest-node", nodeLog.getName());

		nodeLog.setStatus("RUNNING");
		nodeDao.updateNodeLog(nodeLog);
		assertEquals("RUNNING", jdbc.queryForObject("select STATUS from EL_NODE_LOG where NODEID = ?", String.class, NODE_ID));
		// NODE_ID + 1 (990204) has no EL_NODE_LOG row, so getNodeLog throws instead of returning
		// null.
		try {
			nodeDao.getNodeLog(NODE_ID + 1);
			fail("no node log for an unknown node");
		} catch (DaoException e) {
			// expected
		}
	}

	@Test
	public void transportNodePortsAreHeldPerHostAndKey() throws DaoException {
		jdbc.update("insert into EL_HOSTS (HOST, ADDRESS, PORTSERVERPORT, PORTRANGEMIN, PORTRANGEMAX, ORISERVERPORT, LOCALTZ)"
				+ " values (?, 'localhost', 7000, 7100, 7199, 7001, 0)", HOST);
		// The host row sets the port range to 7100 through 7199, which is read back through the
		// DAO.
		assertEquals(7100, hostDao.getHost(HOST).getPortRangeMin());

		TransportNodePortId portId = new TransportNodePortId();
		portId.setHost(HOST);
		portId.setKey("node1");
		// Holds port 7101 for key node1. getTransportNodePort returns the port for a key that
		// holds one and -1 for a key that holds none.
		hostDao.createTransportNodePort(new TransportNodePortVO(portId, 100, 7101, TransportNodePortVO.NodeType.TRANSPORT.toString()));
		assertEquals(7101, hostDao.getTransportNodePort(HOST, "node1"));
		assertEquals(-1, hostDao.getTransportNodePort(HOST, "node2"));

		hostDao.updateTransportNodePid(HOST, "node1", 200);
		// HOST holds a single port, so the first entry is node1's, whose pid the update set to
		// 200.
		assertEquals(200, hostDao.getTransportNodePorts(HOST).get(0).getPid());
		try {
			hostDao.updateTransportNodePid(HOST, "node2", 300);
			fail("no port held for node2");
		} catch (DaoException e) {
			// expected
		}

		hostDao.deleteTransportNodePort(HOST, "node1");
		// After deletion, node1 reads -1, like a key that never held a port.
		assertEquals(-1, hostDao.getTransportNodePort(HOST, "node1"));
	}

	@Test
	public void anEventIsStoredWithItsNestedMessages() throws Exception {
		DBEvent event = new DBEvent();
		event.eventType = 'W';
		event.eventTime = new DBDate(new Date());
		event.host = HOST;
		event.orderID = -1;
		event.streamID = STREAM_ID;
		event.nodeID = -1;
		event.key = "NODEMANAGER01088";
		event.message = "Unable to load the stream state.";
		// Adds two nested messages in a known order; they are expected back in the same order.
		for (String key : new String[] {"NODEMANAGER06004", "NODEMANAGER06027"}) {
			DBMessage message = new DBMessage();
			message.key = key;
			message.message = "cause " + key;
			event.messages.add(message);
		}
		context.getBean(EventService.class).insertEvent(event);

		// Joins the messages to their event by EVENTID and orders them by MESSAGEID, so the
		// assertion also checks that the messages get ids in list order.
		assertEquals(Arrays.asList("NODEMANAGER06004", "NODEMANAGER06027"), jdbc.queryForList("select m.KEY from EL_EVENT_MESSAGES m"
				+ " join EL_EVENTS e on e.EVENTID = m.EVENTID where e.HOST = ? and e.KEY = 'NODEMANAGER01088' order by m.MESSAGEID", String.class, HOST));
	}
}
