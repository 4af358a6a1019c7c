/*
 * Connects a Nodebase-driven node to a user Application that is loaded by class name. init() sets
 * up Java logging and instantiates the class named by the ApplicationClass parameter. It then
 * injects helper services chosen by the interfaces the class implements and calls its init with an
 * AdapterNodeContext. After that, the Nodebase callbacks are forwarded to the application, mostly
 * only when it implements the matching interface. Failures go through notifyFunctionException,
 * which decides by exception type whether to only report, abort the node or rethrow. The
 * application, transaction manager, lookup service and adapter context are set during init() and
 * shared by the later callbacks.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.eventlink.node.log.NodebaseNodeLoggerFactory;
import com.veldetia.mc.common.ControlRecordImpl;
import com.veldetia.mc.common.EventRecordImpl;
import com.veldetia.mc.common.Injector;
import com.veldetia.mc.common.StringUtils;
import com.veldetia.mc.common.database.DataSourceFactoryImpl;
import com.veldetia.mc.common.logging.LevelTranslator;
import com.veldetia.mc.node.Application;
import com.veldetia.mc.node.BinaryInput;
import com.veldetia.mc.node.BinaryInputProcessor;
import com.veldetia.mc.node.BusinessLogic;
import com.veldetia.mc.node.Collector;
import com.veldetia.mc.node.ControlHandler;
import com.veldetia.mc.node.Decoder;
import com.veldetia.mc.node.Distributor;
import com.veldetia.mc.node.Encoder;
import com.veldetia.mc.node.EventRecordService;
import com.veldetia.mc.node.FieldValue;
import com.veldetia.mc.node.Interface;
import com.veldetia.mc.node.Intermediate;
import com.veldetia.mc.node.LifecycleAware;
import com.veldetia.mc.node.PermanentException;
import com.veldetia.mc.node.PollingCollectorDecoder;
import com.veldetia.mc.node.PollingInterface;
import com.veldetia.mc.node.PollingNode;
import com.veldetia.mc.node.RecordProcessor;
import com.veldetia.mc.node.Schedulable;
import com.veldetia.mc.node.TemporaryException;
import com.veldetia.mc.node.TimerObserver;
import com.veldetia.mc.node.TransactionAware;
import com.veldetia.mc.node.TransactionEndpoint;
import com.veldetia.mc.node.audit.CompoundAuditProducer;
import com.veldetia.mc.node.common.lookup.LookupServiceImpl;
import com.veldetia.mc.node.database.DataSourceFactory;
import com.veldetia.mc.node.impl.BinaryInputImpl;
import com.veldetia.mc.node.impl.NodebaseLogHandler;
import com.veldetia.mc.node.lookup.LookupServiceUser;
import com.veldetia.mc.node.util.NodeLogger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdapterNodeSingleton {
	
	private static final Logger logger = Logger.getLogger(AdapterNodeSingleton.class.getCanonicalName());

	/**
	 * Five minutes in milliseconds (5*60*1000 = 300000); timer() reloads lookups only once more
	 * than this has passed since lastRefresh.
	 */
	private static long LOOKUP_REFRESH_INTERVAL = 5*60*1000; // refresh lookups every 5 minutes
	private Application application; /** User's application. */

	/** Used to make sure that lookups are refreshed periodically. */
	private LookupServiceImpl lookupService;
	/**
	 * One instance is given to TransactionEndpoint applications and also read by commit() and
	 * rollback(), so both sides work with the same current transaction.
	 */
	private final TransactionManagerImpl transactionManager = new TransactionManagerImpl();
	/**
	 * Starts at construction time, so the first lookup reload comes at least one interval after
	 * the object is created; it moves forward only after a successful reload.
	 */
	private long lastRefresh = System.currentTimeMillis();
	/**
	 * Kept so that end() and the failure path of initApplication can end the context that
	 * Application.init received.
	 */
	private AdapterNodeContext adapter;

	/**
	 * These labels name the failed call in notifyFunctionException messages; SCHEDULE holds the
	 * same text as PROCESS, and notifyFunctionException compares against that text to decide
	 * whether to rethrow.
	 */
	public static final String PAUSE = "pause";
	public static final String PREPARE_SHUTDOWN = "prepareShutdown";
	public static final String REQUEST = "request";
	public static final String RESUME = "resume";
	public static final String PROCESS = "process";
	public static final String COMMIT = "commit";
	public static final String END = "end";
	public static final String ROLLBACK = "rollback";
	public static final String SCHEDULE = "process";
	public static final String FLUSH = "flush";
	public static final String CONTROL = "control";

	/** Init the log and the user's logic (application). */
	public void init() {
		try {
			initLogger();
			final String className = Nodebase.nb_get_parameter_string("ApplicationClass");
			// A null parameter stays null instead of being trimmed; whatever loading then throws
			// is caught below and ends in an abort.
			final String applicationClass = className != null ? className.trim() : className;
			application = loadApplication(applicationClass); // our application is up
			initApplication(application);
		} catch (final Throwable e) {
			final String msg = "Failed to start the node. " + e.getMessage();
			// Any startup failure is reported to Nodebase at level 2 with the full stack trace,
			// the node is aborted, and the error is still rethrown to the caller.
			Nodebase.nb_message(2, StringUtils.stackTraceToString(e));
			Nodebase.nb_abort();
			throw new RuntimeException(msg, e);
		}
	}

	/** Instantiate the application defined by the ApplicationClass parameter. */
	private Application loadApplication(final String applicationClass) {
		Class clz = null;
		try {
			// Lookup and instantiation are wrapped separately so the message says which step
			// failed.
			clz = Class.forName(applicationClass);
		} catch (final ClassNotFoundException e) {
			final String msg = "Unable to find application class: " + applicationClass;
			logger.log(Level.SEVERE, msg, e);
			throw new RuntimeException(msg, e);
		}
		try {
			// Needs an accessible no-argument constructor, which newInstance calls reflectively.
			return (Application) clz.newInstance();
		} catch (final Throwable e) {
			final String msg = "Exception while instantiating application class " + applicationClass + ": " + e.getMessage();
			logger.log(Level.SEVERE, msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	/** Inject services into the application, set up interfaces, and init the
	 * application. */
	private void initApplication(final Application app) {
		// Services are injected before app.init(adapter) runs, so the application already holds
		// them during its own init.
		injectServices(app); // helper services
		try {
			adapter = new AdapterNodeContext();
			// Message aggregation on the context is set up before the application first sees the
			// context.
			adapter.initMessageAggregation();
			app.init(adapter);
		} catch (final Throwable e) {
			final String msg = "Exception while initializing application: " + e.getMessage();
			logger.log(Level.SEVERE, msg, e);
			// On init failure the context is ended; a second failure there is only logged, so the
			// original exception is the one rethrown.
			try {
				adapter.end();
			} catch (final Throwable exceptionInEnd) {
				logger.log(Level.SEVERE, "Exception while stopping the adapter: " + exceptionInEnd.getMessage(),
						exceptionInEnd);
			}
			throw new RuntimeException(msg, e);
		}
	}

	/** Replace the application. For testing. */
	// visible for testing
	void setApplication(final Application app) {
		this.application = app;
	}

	/** Inject helper service to the application. */
	private void injectServices(final Application app) {
		final EventRecordService eventRecordService = new EventRecordServiceImpl();
		// This chain is else-if, so only the first matching type in this order gets a service: an
		// application that is both a Decoder and a Collector, for example, receives only the
		// EventRecordService. The checks after the chain are independent and can all apply.
		if (app instanceof BusinessLogic) {
			((BusinessLogic) app).setService(eventRecordService);
		} else if (app instanceof Interface) {
			((Interface) app).setService(eventRecordService);
		} else if (app instanceof PollingCollectorDecoder) {
			((PollingCollectorDecoder) app).setService(eventRecordService);
		} else if (app instanceof Decoder) {
			((Decoder) app).setService(eventRecordService);
		} else if (app instanceof Collector) {
			((Collector) app).setService(new BinaryOutputServiceImpl());
		} else if (app instanceof Encoder) {
			((Encoder) app).setService(new BinaryOutputServiceImpl());
		} else if (app instanceof Intermediate) {
			((Intermediate) app).setService(new BinaryOutputServiceImpl());
		} else if (app instanceof Distributor) {
			((Distributor) app).setService(new DistributorAuditServiceImpl());
		}
		if (app instanceof LookupServiceUser) {
			try {
				// Kept in a field so timer() can reload it periodically; a failure here stops
				// startup.
				this.lookupService = new LookupServiceImpl();
				this.lookupService.init();
				((LookupServiceUser) app).setLookupService(lookupService);
			} catch (final Throwable e) {
				final String msg = "Exception while initializing lookup: " + e.getMessage();
				logger.log(Level.SEVERE, msg, e);
				throw new RuntimeException(msg, e);
			}
		}
		if (app instanceof CompoundAuditProducer) {
			((CompoundAuditProducer) app).setAuditService(new CompoundAuditServiceImpl());
		}
		if (app instanceof ControlHandler) {
			((ControlHandler) app).setControlService(new ControlRecordServiceImpl());
		}

		if (app instanceof TransactionEndpoint) {
			((TransactionEndpoint) app).setTransactionManager(transactionManager);
		}
		injectNodeLogger(app);
		// Installed for every application type; end() closes this instance through a cast to
		// DataSourceFactoryImpl.
		DataSourceFactory.setInstance(new DataSourceFactoryImpl());
	}

	public void process() {
		try {
			// Input event records win over binary input, which wins over polling; with none of
			// these the node just sleeps.
			if (Nodebase.nb_input_record_exists() == 1) {
				processInputRecord();
			} else if (Nodebase.nb_input_binary() == 1) {
				processBinaryInput();
			} else if (application instanceof PollingNode) {
				((PollingNode) application).process();
			} else {
				yield();
			}
		} catch (final Throwable e) {
			// Labelled SCHEDULE, so any failure other than a TemporaryException is rethrown to
			// Nodebase after being reported.
			notifyFunctionException(e, SCHEDULE);
		}
	}

	public void commit() {
		// The transaction comes from the shared manager; for applications that are not
		// TransactionAware, commit and rollback do nothing.
		if (application instanceof TransactionAware) {
			try {
				((TransactionAware) application).commit(transactionManager.getCurrentTransaction());
			} catch (final Throwable e) {
				notifyFunctionException(e, COMMIT);
			}
		}
	}

	public void rollback() {
		if (application instanceof TransactionAware) {
			try {
				((TransactionAware) application).rollback(transactionManager.getCurrentTransaction(), -1, "Unspecified failure");
			} catch (final Throwable e) {
				notifyFunctionException(e, ROLLBACK);
			}
		}
	}

	public void flush() {
		try {
			// Unlike commit, there is no interface check: every Application receives flush.
			application.flush();
		} catch (final Throwable e) {
			notifyFunctionException(e, FLUSH);
		}
	}

	public void control() {
		if (application instanceof ControlHandler) {
			// Gets the same input metadata as processInputRecord plus decoded fields; applications
			// that are not ControlHandler ignore control calls.
			final ControlRecordImpl er = new ControlRecordImpl();
			er.setInputId(Nodebase.i_get_input_id());
			er.setInputType(Nodebase.i_get_input_type());
			er.setSourceId(Nodebase.i_get_source_id());
			er.setInputLink(Nodebase.nb_get_input_link());
			er.setOutputId(Nodebase.i_get_output_id());
			er.setOutputType(Nodebase.i_get_output_type());
			er.setAdditionalKey(Nodebase.i_get_add_key());
			er.setOriginalFilename(FieldValue.fromNullable(Nodebase.nb_get_original_filename()));
			AdapterNode.decode(er.getFields());
			// The record text is built only when FINEST is enabled.
			if (logger.isLoggable(Level.FINEST)) {
				logger.fine("Input record:\n" + er);
			}
			try {
				((ControlHandler) application).handleControl(er);
			} catch (final Throwable e) {
				notifyFunctionException(e, CONTROL);
			}
		}
	}

	public void schedule() {
		if (application instanceof Schedulable) {
			try {
				((Schedulable) application).schedule();
			} catch (final Throwable e) {
				notifyFunctionException(e, SCHEDULE);
			}
		}
	}

	public void end() {
		// All three shutdown steps share one try, so an exception from application.end() skips
		// ending the adapter and closing the data source factory.
		try {
			if (application != null) {
				application.end();
			} else {
				logger.fine("Cannot call end() for application because it is null");
			}
			if (adapter != null) {
				adapter.end();
			} else {
				logger.fine("Cannot call end() for adapter because it is null");
			}
			if (DataSourceFactory.getInstance() != null) {
				((DataSourceFactoryImpl) DataSourceFactory.getInstance()).close();
			}
		} catch (final NullPointerException npe) {
		    // The NullPointerException is wrapped so the report names end as its origin; with the
		    // label "end", nothing is rethrown unless the exception is a PermanentException.
		    Exception e = new Exception("NullPointerException caught in adapter node end", npe);
			notifyFunctionException(e, "end");
		} catch (final Throwable e) {
			notifyFunctionException(e, "end");
		}
	}

	public void timer() {
	    // process common periodic tasks
	    if (application instanceof TimerObserver) {
	        // A failing timer callback is logged and sent as a level 1 message only; it never
	        // reaches notifyFunctionException, so it cannot abort the node.
	        try {
	            ((TimerObserver) application).timer();
	        } catch (final Throwable e) {
	            // if the timer notification fails, just log the exception but continue.
	            final String msg = "Exception while calling timer function: " + e.getMessage();
	            logger.log(Level.WARNING, msg, e);
	            Nodebase.nb_message(1, msg);
	        }
	    }

	    // for synchronous interfaces, we must make sure that transactions are used and committed
	    if (application instanceof Interface) {
	        // Runs on every timer tick for Interface applications.
	        Nodebase.nb_request_commit();
	    }

	    final long now = System.currentTimeMillis();
	    // Example: with lastRefresh at 0 and now at 300001, the difference exceeds 300000 and
	    // lookups reload; at exactly 300000 they do not. A failed reload leaves lastRefresh
	    // unchanged, so it is retried on the next tick.
	    if (this.lookupService != null && (now - lastRefresh > LOOKUP_REFRESH_INTERVAL)) {
	        logger.info("Reloading lookups.");
	        try {
	            lookupService.reloadAll();
	            lastRefresh = now;
	        } catch (final Throwable e) {
	            // don't fail, just log and continue.
	            final String msg = "Exception while reloading lookups: " + e.getMessage();
	            logger.log(Level.WARNING, msg, e);
	            Nodebase.nb_message(1, msg);
	        }
	    }
	}

	public void pause() {
		try {
			application.pause(Nodebase.nb_get_pause_reason());
		} catch (final Throwable e) {
			notifyFunctionException(e, PAUSE);
		}
	}

	public void request() {
	    logger.fine("Re-initializing logger configuration.");
	    // Logging setup is redone on every request so a changed diagnostic level takes effect;
	    // initLogger first removes the root handlers, so repeated calls do not stack handlers.
	    initLogger(); // reset log config in case it changed
	    final String request = Nodebase.nb_get_request();
	    // For SHUTDOWN or SHUTDOWN_FLUSH in any letter case, prepareShutdown runs before the
	    // request; if it fails with anything other than a PermanentException, the request is still
	    // delivered.
	    if (application instanceof LifecycleAware && isShutdownRequest(request)) {
	        try {
	            ((LifecycleAware) application).prepareShutdown();
	        } catch (final Throwable e) {
	            notifyFunctionException(e, PREPARE_SHUTDOWN);
	        }
	    }
	    try {
	        application.request(request);
	    } catch (final Throwable e) {
	        notifyFunctionException(e, REQUEST);
	    }
	}

	public void resume() {
		try {
			application.resume(Nodebase.nb_get_resume_reason());
		} catch (final Throwable e) {
			notifyFunctionException(e, RESUME);
		}
	}

	/** Interfaces and standalone nodes won't return until the idle timeout expires, and thus
	 * other nodes won't be able to do their job untill then. To avoid this, we just sleep a while. */
	private void yield() {
	    if (logger.isLoggable(Level.FINEST)) {
	        logger.finest("Let's sleep a while so synchronous interfaces and standalone nodes may do their stuff");
	    }
	    try {
	        // A fixed 1000 ms pause; an interruption is logged and reported at level 1 instead of
	        // propagating.
	        Thread.sleep(1000);
	    } catch (final InterruptedException e) {
	        final String msg = "Sleep interrupted: " + e.getMessage();
	        logger.log(Level.WARNING, msg, e);
	        Nodebase.nb_message(1, msg);
	    }
	}

	/** Process pending binary input. */
	private void processBinaryInput() throws Exception {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Binary input record found. Application is binary input processor: " + (application instanceof BinaryInputProcessor));
		}
		// Binary input reaching an application that is not a BinaryInputProcessor is neither
		// processed nor committed.
		if (application instanceof BinaryInputProcessor) {
			logger.fine("Processing input record.");
			// If process throws, the commit below is skipped and the exception reaches process(),
			// which reports it.
			final BinaryInput input = new BinaryInputImpl();
			((BinaryInputProcessor) application).process(input);
			logger.fine("No errors. requesting commit.");
			// this is a decoder or intermediate, use a commit record to sync records with
			// the incoming binary
			Nodebase.nb_request_commit();
		}
	}

	/** Process pending input event record. */
	private void processInputRecord() throws Exception {
		logger.fine("Processing input record.");
		// The record is filled with the current input metadata from Nodebase, then with the
		// decoded field values.
		final EventRecordImpl er = new NodebaseEnrichedEventRecord();
		er.setInputId(Nodebase.i_get_input_id());
		er.setInputType(Nodebase.i_get_input_type());
		er.setOutputId(Nodebase.i_get_output_id());
		er.setOutputType(Nodebase.i_get_output_type());
		er.setSourceId(Nodebase.i_get_source_id());
		er.setInputLink(Nodebase.nb_get_input_link());
		er.setAdditionalKey(Nodebase.i_get_add_key());
		er.setOriginalFilename(FieldValue.fromNullable(Nodebase.nb_get_original_filename()));
		AdapterNode.decode(er.getFields());
		if (logger.isLoggable(Level.FINEST)) {
			logger.fine("Input record:\n" + er);
		}
		// A PollingInterface also gets its polling process() call for the same input, and the
		// audit is updated only after both calls succeed.
		if (application instanceof RecordProcessor) {
			// our application is business logic, encoder or interface
			((RecordProcessor) application).process(er);
			if (application instanceof PollingInterface) {
				((PollingInterface) application).process();
			}
			AdapterNode.updateAudit(er);
		} else {
			// Any other application type aborts the node here without throwing, so process() has
			// no exception to report.
			logger.severe("Unexpected input ER. Invalid node type? ERs can only be processed by BusinessLogic, Encoder or Interface.");
			Nodebase.nb_abort();
		}
	}

	/** Init java logging. Any java logger going to write their
	 * output to nodebase's logger. Logging levels are set as
	 * configured. */
	private void initLogger() {
	    // remove any stray logger handlers
	    final Logger rootLogger = Logger.getLogger("");
	    // Removing every root handler, including a NodebaseLogHandler added by an earlier call,
	    // leaves the root logger with only the handler added below.
	    for (final Handler h : rootLogger.getHandlers()) {
	        Nodebase.nb_diag(90, "Removing logger handler: " + h.getClass());
	        rootLogger.removeHandler(h);
	    }

	    // next let's set log levels according to config
	    final int internalLevel = Nodebase.getApp_diagnostic_level();
	    // The Nodebase diagnostic level is translated to a java.util.logging Level and set on both
	    // the root logger and the handler, so records below it are dropped at both points.
	    final Level level = LevelTranslator.nodebaseToJava(internalLevel);
	    rootLogger.setLevel(level);
	    final NodebaseLogHandler lh = new NodebaseLogHandler();
	    lh.setLevel(level);
	    rootLogger.addHandler(lh);
	    Nodebase.nb_diag(10, "Log level is " + level);
	    Nodebase.nb_diag(10, "Diag level is " + internalLevel);
	    final NodebaseNodeLoggerFactory loggerFactory = new NodebaseNodeLoggerFactory();
	    // A new NodebaseNodeLoggerFactory becomes the shared factory each time this runs.
	    loggerFactory.activateAsSharedFactory();
	}

	private boolean isShutdownRequest(final String request) {
		// Comparison ignores case; any other text, including an empty request, is not a shutdown.
		return request.equalsIgnoreCase("SHUTDOWN") || request.equalsIgnoreCase("SHUTDOWN_FLUSH");
	}

	private void notifyFunctionException(final Throwable e, final String functionThatFailed) {
		final String msg = "Exception in " + functionThatFailed + ": " + e.getMessage();
		logger.log(Level.SEVERE, msg, e);
		// A TemporaryException produces only a level 1 message without a stack trace, and the call
		// returns normally.
		if (e instanceof TemporaryException) {
			Nodebase.nb_message(1, msg);
		} else {
			Nodebase.nb_message(2, StringUtils.stackTraceToString(e));
			// A PermanentException aborts the node and is rethrown. Other exceptions are rethrown
			// only when the label equals SCHEDULE ("process"), so failures from process() and
			// schedule() propagate. Failures from commit, rollback, flush, control, pause,
			// request, resume and end are swallowed after the level 2 message.
			if (e instanceof PermanentException) {
				Nodebase.nb_abort();
				throw new RuntimeException("Exception caught in " + functionThatFailed + ": " + e.getMessage(), e);
			} else {
				if (functionThatFailed.equals(SCHEDULE)) {
					throw new RuntimeException("Exception caught in process: " + e.getMessage(), e);
				}
				// otherwise swallow. because we do not want to stop adapter node due to an unknown exception
			}
		}
	}

 
	void injectNodeLogger(Application app) {
       try {            
            // The logger is named after the application's canonical class name and passed with the
            // NodeLogger type to Injector; any failure stops startup.
            final Logger nodeLogger = Logger.getLogger(app.getClass().getCanonicalName());
            final Injector injector = new Injector();
            injector.injectAnnotatedFields(app, nodeLogger, NodeLogger.class);
    } catch (final Throwable e) {
            logger.log(Level.SEVERE, "Failed to inject node logger to " + app.getClass().getName(), e);            
            throw new RuntimeException("Exception caught while injecting node logger", e);
    }
 	   
	}
}
