/*
 * Serves one-line text requests taken from a socket queue: the worker thread takes a socket, reads
 * a single ASCII line, writes at most one reply line and closes the connection. GETPORT and
 * RGETPORT go to PortAllocator's find and allocate, SGETPORT reads a stored row from the database,
 * GETHOST resolves through PortServerHosts, and RELEASE frees a port through deallocate. Replies
 * are SENDPORT or SENDHOST followed by a tab and the value, NOTFOUND for a port of -1, or ERROR.
 * start must run before stop, because stop interrupts the thread that start creates.
 */
package com.veldetia.eventlink.core.nodemanager.portserver;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * PortServerWorker handles incoming requests from the port server.  Commands
 * are<br/>
 * <ul>
 * <li>GETPORT [key]</li>
 * <li>SGETPORT [host] [key]</li>
 * <li>RGETPORT [key] [pid]</li>
 * <li>GETHOST [host]</li>
 * <li>RELEASE [port]</li>
 * </ul>
 */
@ExcludeObfuscate
public class PortServerWorker implements Runnable {

    private Thread mainThread;
    /**
     * Read by the worker thread and cleared by stop; the interrupt that follows wakes a blocked
     * take so the cleared flag is seen.
     */
    private boolean running;
    private PortAllocator portAllocator;
    private PortServerHosts portServerHosts;
    private BlockingQueue<Socket> queue;
    private HostDao hostDao;
    private PlatformTransactionManager transactionManager;
    private TransactionConfig transactionConfig;

    private Logger logger = Logger.getLogger(getClass().getName());

    /** IOC */
    @ExcludeObfuscate
    public void setPortAllocator(PortAllocator portAllocator) {
        this.portAllocator = portAllocator;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setPortServerHosts(PortServerHosts portServerHosts) {
        this.portServerHosts = portServerHosts;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setQueue(BlockingQueue<Socket> queue) {
        this.queue = queue;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setHostDao(HostDao hostDao) {
        this.hostDao = hostDao;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setTransactionConfig(TransactionConfig transactionConfig) {
        this.transactionConfig = transactionConfig;
    }

    /**
     * Allow to initialize the bean.
     */
    @ExcludeObfuscate
    public void start() {
        logger.info("Starting a port server worker.");
        running = true;
        mainThread = new Thread(this, "PortServerWorker");
        mainThread.start();
    }

    /**
     * Allow to free up resources.
     */
    public void stop() {
        logger.info("Stopping a port server worker.");
        running = false;
        mainThread.interrupt();
    }

    /**
     * Worker's main thread.
     */
    @Override
    public void run() {

        Socket socket = null;

        while (running) {
            try {
                // take blocks until a socket arrives; the interrupt from stop ends the wait, and
                // the running check below then returns before handling anything.
                socket = queue.take();
            } catch (InterruptedException ign) {
            }
            if (!running) {
                return;
            }
            if (socket != null) {
                handleConnection(socket);
            }
        }
        logger.info("Stopped a port server worker.");
    }

    /**
     * Handle connection.
     */
    private void handleConnection(Socket socket) {
        logger.finest("Handling a connection.");
        try {
            Writer out = new OutputStreamWriter(new BufferedOutputStream(socket.getOutputStream()));
            // Input is decoded as ASCII, while the writer uses the platform default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(socket.getInputStream()), "ASCII"));

            // Only the first line is read; a client that closes without sending a line gets no
            // reply.
            String inputLine = in.readLine();
            if (inputLine == null) {
                in.close();
                out.close();
                socket.close();
                return;
            }
            logger.finer("Getting an input: " + inputLine);
            try {
                // Splitting on runs of whitespace turns "RGETPORT abc 1234" into [RGETPORT, abc,
                // 1234]; a missing argument throws ArrayIndexOutOfBoundsException, which the
                // generic catch answers with ERROR.
                String [] items = inputLine.split("\\s+");
                logger.finer("Items count: " + items.length);

                String cmd = items[0];
                logger.finer("Command:" + cmd);
                if (cmd.equals("GETPORT") || cmd.equals("SGETPORT") || cmd.equals("RGETPORT")) {
                    int port = -1;
                    if (cmd.equals("SGETPORT")) {
                        // SGETPORT reads the stored row for the given host and key from the
                        // database instead of the in-memory allocator.
                        port = getPort(items[1].trim(), items[2].trim());
                    } else if (cmd.equals("RGETPORT")) {
                        // RGETPORT returns the key's port, allocating one if needed, and records
                        // the pid; a non-numeric pid throws NumberFormatException, which is
                        // answered with ERROR.
                        port = portAllocator.allocate(items[1].trim(), Integer.parseInt(items[2].trim()));
                    } else {
                        // GETPORT only looks up an existing allocation and never allocates.
                        port = portAllocator.find(items[1].trim());
                    }
                    if (port == -1) {
                        logger.finer("The port was not found for key " + items[1]);
                        out.write("NOTFOUND\n");
                        out.flush();
                    } else {
                        logger.finer("The port was found: " + port);
                        out.write("SENDPORT\t" + port + "\n");
                        out.flush();
                    }
                } else if (cmd.equals("GETHOST")) {
                    // An unknown host or a database failure throws PortServerException, which is
                    // answered with ERROR.
                    String address = portServerHosts.getHostAddress(items[1].trim());
                    logger.finer("Host: " + items[1].trim() + " Address: " + address);
                    out.write("SENDHOST\t" + address + "\n");
                    out.flush();
                } else if (cmd.equals("RELEASE")) {
                    try {
                        int port = Integer.parseInt(items[1].trim());
                        // deallocate ignores a port that is not allocated; a successful release
                        // sends no reply, and only an unparsable number gets ERROR.
                        portAllocator.deallocate(port);
                    } catch (NumberFormatException e) {
                        out.write("ERROR\n");
                        out.flush();
                    }
                } else {
                    logger.warning("Invalid transport node command: " + inputLine);
                    out.write("ERROR\n");
                    out.flush();
                }
            } catch (PortServerException e) {
                logger.warning("Errors in command: " + inputLine);
                out.write("ERROR\n");
                out.flush();
            } catch (Exception e) {
                logger.warning("Errors in command: " + inputLine);
                out.write("ERROR\n");
                out.flush();
            }
            // The streams are closed only on the normal path; an IOException skips past them, and
            // the socket is closed below in either case.
            in.close();
            out.close();
        } catch (IOException e) {
            logger.warning("An io exception occurred in handleConnection: " + e);
        }
        try {
            socket.close();
        } catch (IOException e) {
            logger.warning("An io exception occurred in handleConnection: " + e);
        }
    }

    /**
     * Reads the port stored for the host and key in its own transaction; DAO and transaction
     * failures both become a PortServerException carrying the host and key.
     */
    private int getPort(String host, String key) throws PortServerException {
        try {
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            try {
                int port = hostDao.getTransportNodePort(host, key);
                transactionManager.commit(transaction);
                return port;
            } catch (DaoException e) {
                transactionManager.rollback(transaction);
                throw new PortServerException(new ELMessage(e.getMsg(), "NODEMANAGER04006", host, key));
            }
        } catch (TransactionException e) {
            logger.log(Level.WARNING, "Unable to load transport node port from the database.", e);
            throw new PortServerException(new ELMessage("NODEMANAGER04006", host, key));
        }
    }

}
