/*
 * Integration tests that start the PersistenceExample Spring context once for the class. They
 * write entities through a shared EntityManager inside TransactionTemplate callbacks, read them
 * back through the Spring Data repositories, and delete them again in finally blocks. Names and
 * ids are built from System.nanoTime so the rows of one run do not match those of another. The
 * tests need the database that PersistenceExample points at to be reachable.
 */
package com.veldetia.eventlink.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldetia.eventlink.common.StreamParam;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.persistence.entity.Order;
import com.veldetia.eventlink.persistence.entity.ProcessStream;
import com.veldetia.eventlink.persistence.entity.Stream;
import com.veldetia.eventlink.persistence.entity.StreamVersion;
import com.veldetia.eventlink.persistence.entity.WorkStream;
import com.veldetia.eventlink.persistence.entity.lookup.LookupServer;
import com.veldetia.eventlink.persistence.entity.lookup.LookupTableRegister;
import com.veldetia.eventlink.persistence.example.PersistenceExample;
import com.veldetia.eventlink.persistence.repository.OrderRepository;
import com.veldetia.eventlink.persistence.repository.ProcessStreamRepository;
import com.veldetia.eventlink.persistence.repository.StreamRepository;
import com.veldetia.eventlink.persistence.repository.WorkspaceStreamRepository;
import com.veldetia.eventlink.persistence.repository.lookup.LookupTableRegisterRepository;
import com.veldetia.eventlink.persistence.specs.Specs;
import com.veldetia.eventlink.services.orders.OrderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The persistence unit over every entity and all repositories, started as the README example
 * does on the test database; each test removes the rows it inserted.
 */
public class PersistenceTest {

    /**
     * Shared by all tests; set once in start and closed in stop.
     */
    private static AnnotationConfigApplicationContext context;
    private static TransactionTemplate tx;
    private static EntityManager em;

    @BeforeClass
    public static void start() {
        context = new AnnotationConfigApplicationContext(PersistenceExample.class);
        tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
        // A transaction-aware proxy: each call uses the EntityManager bound to the current
        // transaction, which is why every write and every lazy read runs inside tx.execute.
        em = SharedEntityManagerCreator.createSharedEntityManager(context.getBean(EntityManagerFactory.class));
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void specificationSelectsInsertedOrders() {
        final StreamId streamId = new StreamId(System.nanoTime());
        final List<Order> orders = new ArrayList<Order>();
        for (OrderType type : new OrderType[] {OrderType.START_STREAM, OrderType.STOP_STREAM, OrderType.START_STREAM}) {
            Order order = new Order(type, "tester");
            // orders.size() is 0, 1 and 2 on the three passes, so the START and STOP orders get
            // streamId and the second START gets null; filtering on streamId and START therefore
            // leaves only orders[0].
            order.setStreamId(orders.size() < 2 ? streamId : null);
            orders.add(order);
        }
        tx.execute(status -> { orders.forEach(em::persist); return null; });
        try {
            List<Order> found = context.getBean(OrderRepository.class).findAll(Specs.<Order, StreamId>idFieldEquals("streamId", streamId)
                    .and(Specs.<Order, String>fieldEquals("type", OrderType.START_STREAM.name())));
            assertEquals(1, found.size());
            assertEquals(orders.get(0).getOrderId(), found.get(0).getOrderId());
        } finally {
            // The orders are detached once the persisting transaction has ended, and remove takes
            // only managed instances, so each one is merged first.
            tx.execute(status -> { orders.forEach(order -> em.remove(em.merge(order))); return null; });
        }
    }

    @Test
    public void streamWithoutVersionsIsReadAsProcessStream() {
        final Stream stream = new Stream("unversioned-" + System.nanoTime(), null);
        tx.execute(status -> { em.persist(stream); return null; });
        try {
            // Looked up by the raw long value of the stream id.
            ProcessStream found = context.getBean(ProcessStreamRepository.class).findOne(stream.getStreamId().getValue());
            assertEquals(stream.getName(), found.getName());
            assertEquals(0, found.getLatestVersion());
        } finally {
            // Loaded again because this is a new transaction and the persisted instance is
            // detached.
            tx.execute(status -> { em.remove(em.find(Stream.class, stream.getStreamId().getValue())); return null; });
        }
    }

    @Test
    public void lookupServerGetsAddedTables() {
        // Taking the nano time modulo 100000000 keeps the suffix to at most 8 digits, so names
        // stay at most 11 characters.
        final LookupServer server = new LookupServer("srv" + System.nanoTime() % 100000000, "127.0.0.1", 4000, "localhost");
        final LookupTableRegister table = new LookupTableRegister("tbl" + System.nanoTime() % 100000000, "source", 0);
        tx.execute(status -> { em.persist(server); em.persist(table); return null; });
        try {
            // Both entities are loaded as managed instances in this transaction, so whatever
            // addLookupTables changes is written when it commits, before the count below runs.
            tx.execute(status -> {
                em.find(LookupServer.class, server.getName()).addLookupTables(
                        Collections.singletonList(em.find(LookupTableRegister.class, table.getLookuptableName())));
                return null;
            });
            // Runs after that commit, so it sees the stored association.
            assertEquals(1L, context.getBean(LookupTableRegisterRepository.class).countByServerName(server.getName()));
        } finally {
            tx.execute(status -> {
                em.remove(em.find(LookupTableRegister.class, table.getLookuptableName()));
                em.remove(em.find(LookupServer.class, server.getName()));
                return null;
            });
        }
    }

    @Test
    public void workStreamIsCheckedInAsStreamVersion() {
        final Stream stream = new Stream("checkin-" + System.nanoTime(), null);
        StreamParam param = new StreamParam();
        param.setName("RETRIES");
        param.setValue("3");
        param.setUsername("tester");
        // Epoch zero, so the later check that the time is above 0 shows that check-in replaced it.
        param.setModificationtime(new Date(0));
        final WorkStream work = new WorkStream(stream, "localhost", "tester");
        // Copied into an ArrayList because singletonList is fixed-size.
        work.setParams(new ArrayList<StreamParam>(Collections.singletonList(param)));
        tx.execute(status -> { em.persist(stream); em.persist(work); return null; });
        final long streamId = stream.getStreamId().getValue();
        try {
            tx.execute(status -> {
                // get(0) throws if no work stream of this user is found for the stream.
                WorkStream found = context.getBean(WorkspaceStreamRepository.class).findByStreamStreamIdAndUserName(streamId, "tester").get(0);
                // Runs in the same transaction as the lookup, so the found work stream is still
                // managed while it is copied into a version.
                em.persist(StreamVersion.cloneStreamVersion(found.getStream(), found, null, 1));
                return null;
            });
            // The checks run inside a transaction so the version's lazy stream and parameters can
            // still be loaded.
            tx.execute(status -> {
                List<StreamVersion> versions = context.getBean(StreamRepository.class).getStreamVersions(streamId);
                assertEquals(1, versions.size());
                StreamVersion version = versions.get(0);
                // a detached stream equals the lazy proxy of the same row
                assertEquals(stream, version.getStream());
                assertEquals("localhost", version.getDefaultHost());
                assertEquals("3", version.getParams().get(0).getValue());
                // a parameter new to the stream gets the check-in time
                assertTrue(version.getParams().get(0).getModificationtime().getTime() > 0);
                return null;
            });
        } finally {
            tx.execute(status -> {
                // Versions are read and removed in one transaction so that remove gets managed
                // instances; the work stream and the stream are then found by id and removed.
                context.getBean(StreamRepository.class).getStreamVersions(streamId).forEach(em::remove);
                em.remove(em.find(WorkStream.class, work.getStreamVersionId().getValue()));
                em.remove(em.find(Stream.class, streamId));
                return null;
            });
        }
    }
}
