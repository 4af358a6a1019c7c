/*
 * Accepts TCP connections on the configured port-server port and puts each accepted socket on a
 * shared queue, for the workers built by the subclass's createWorker. start subscribes to config
 * changes, binds the socket, creates numberOfConnections workers and launches the accept thread.
 * stop unsubscribes, closes the socket and calls stop on every worker. When a config notification
 * carries a port that differs from the bound one, reset opens a new socket before closing the old
 * one.
 */
package com.veldetia.eventlink.core.nodemanager.portserver;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostPortConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

/**
 * PortServer waits for incoming requests and passes these
 * to worker.
 */
@ExcludeObfuscate
public abstract class PortServer implements Runnable, HostPortConfig.Observer {

    /**
     * Loop flag for run; stop clears it before closing the socket, so the accept that then fails
     * ends the loop.
     */
    private boolean running;
    private Thread mainThread;
    private ServerSocket server;
    private List<PortServerWorker> workers = new ArrayList<PortServerWorker>();
    private Logger logger = Logger.getLogger(getClass().getName());

    private HostPortConfig hostPortConfig;
    /**
     * Hand-off queue for accepted sockets; if the queue is bounded and full, add throws instead of
     * blocking, and run logs that exception.
     */
    private BlockingQueue<Socket> queue;
    /**
     * Number of workers that start creates.
     */
    private int numberOfConnections;

    /** IOC */
    @ExcludeObfuscate
    public void setHostPortConfig(HostPortConfig hostPortConfig) {
        this.hostPortConfig = hostPortConfig;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setQueue(BlockingQueue<Socket> queue) {
        this.queue = queue;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setNumberOfConnections(int numberOfConnections) {
        this.numberOfConnections = numberOfConnections;
    }

    /**
     * @see HostPortConfig.Observer
     */
    @Override
    public void hostPortConfigUpdated() throws InitException {
        // Wraps PortServerException in InitException, the exception type this observer callback
        // declares.
        try {
            reset();
        } catch (PortServerException e) {
            throw new InitException(e.getMsg());
        }
    }

    /**
     * Reset port server (restart).
     */
    public synchronized void reset() throws PortServerException {
        // An unchanged port keeps the current socket; otherwise the new socket is bound first, so
        // if binding fails the exception propagates and the old server keeps accepting.
        if (hostPortConfig.getPortServerPort() == server.getLocalPort()) {
            return;
        }
        // Holding this lock blocks the empty synchronized block in run; closing the old socket
        // makes a pending accept on it fail with IOException, and run then loops and accepts on
        // the new socket.
        ServerSocket oldServer = server;
        startServer();
        try {
            oldServer.close();
        } catch (IOException e) {
            logger.warning("An io exception occurred in close: " + e);
        }
    }

    /**
     * Allow to initialize the bean.
     *
     * @throws PortServerException.
     *             If port not available or socket cannot be opened.
     */
    @ExcludeObfuscate
    public void start() throws PortServerException {
        logger.info("Starting port server...");
        hostPortConfig.subscribeObserver(this);
        // Binding happens before the thread exists, so a port that cannot be opened makes start
        // throw and no accept thread is created.
        startServer();
        for (int i = 0; i < numberOfConnections; i++) {
            workers.add(createWorker());
        }
        running = true;
        mainThread = new Thread(this, "PortServer");
        mainThread.start();
        logger.fine("Started the portserver.");
    }

    /**
     * Starts new server in a given port.
     *
     * @throws PortServerException
     *             If port not available or socket cannot be opened.
     */
    private void startServer() throws PortServerException {
        // An IOException, such as a port already in use, and a SecurityException map to different
        // message codes; each carries the port and the cause text.
        int port = hostPortConfig.getPortServerPort();
        try {
            server = createServerSocket(port);
        } catch (IOException e) {
            throw new PortServerException(new ELMessage("NODEMANAGER04001", "" + port, e.getMessage()));
        } catch (SecurityException e) {
            throw new PortServerException(new ELMessage("NODEMANAGER04002", "" + port, e.getMessage()));
        }
    }

    /**
     * Allow to free up resources.
     */
    @ExcludeObfuscate
    public void stop() {
        logger.info("Stopping the port server");
        hostPortConfig.unsubscribeObserver(this);
        running = false;
        stopServer();
        for (PortServerWorker worker : workers) {
            worker.stop();
        }
    }

    /**
     * Port server's main thread.  Wait for the incoming connections
     * and pass accepted connections to the worker queue.
     */
    @Override
    public void run() {
        while (running) {
            // Wait for a reset in progress to finish before accepting.
            synchronized (this) {
            }
            try {
                // Blocks until a client connects or the socket is closed; the IOException from a
                // closed socket during stop or reset is swallowed, and the loop re-checks running.
                Socket socket = server.accept();
                logger.finest("Found a connection.");
                queue.add(socket);
            } catch (IOException e) {
            } catch (Exception e) {
                logger.severe("Something unexpected happened: " + e);
                e.printStackTrace();
            }
        }
        logger.info("Stopped the port server");
    }

    @ExcludeObfuscate
    protected abstract PortServerWorker createWorker();

    /**
     * Stops the server.
     */
    private void stopServer() {
        try {
            server.close();
        } catch (IOException e) {
            logger.warning("An io exception occurred in close: " + e);
        }
    }

    /**
     * Overridable, so a subclass can supply its own server socket.
     */
    protected ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

}
