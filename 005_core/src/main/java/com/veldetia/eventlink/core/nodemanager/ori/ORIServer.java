/*
 * Accepts TCP connections on the configured ORI port and puts each one, wrapped as an
 * ORISocketConnection, on a shared blocking queue for workers to take. start subscribes to
 * HostPortConfig, binds the socket, launches the accept thread and then creates workerCount
 * workers through the subclass's createWorker. When the config reports a change, reset rebinds
 * only if the port differs from the one currently bound. stop unsubscribes, clears the running
 * flag and closes the socket so that the blocked accept returns and the loop ends.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostPortConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

@ExcludeObfuscate
public abstract class ORIServer implements Runnable, HostPortConfig.Observer {
	
	private boolean running;
	private int workerCount;
	private List<ORIWorker> workers = new ArrayList<ORIWorker>();
	private Thread mainThread;
	private Logger logger = Logger.getLogger(getClass().getName());
	private HostPortConfig hostPortConfig;
	private ServerSocket serverSocket;
	private BlockingQueue<ORIConnection> queue;
	
	public ORIServer() {

	}

	@ExcludeObfuscate
	public void setWorkerCount(int workerCount) {
		this.workerCount = workerCount;
	}
	
	@ExcludeObfuscate
	public void setQueue(BlockingQueue<ORIConnection> queue) {
		this.queue = queue;
	}
	
	@ExcludeObfuscate
	public void setHostPortConfig(HostPortConfig hostPortConfig) {
		this.hostPortConfig = hostPortConfig;
	}
    
    public void hostPortConfigUpdated() throws InitException {
    	try {
			reset();
		} catch (ORIException e) {
			throw new InitException(e.getMsg());
		}
    }
	
	@ExcludeObfuscate
	public void start() throws ORIException {
		logger.info("Starting ORI server...");
		hostPortConfig.subscribeObserver(this);
		// The socket is bound before the accept thread starts, so run never reads an unset socket.
		startServer();
		running = true;
		mainThread = new Thread(this, "ORIServer");
		mainThread.start();
		for (int i = 0; i < workerCount; i ++) {
			ORIWorker w = createWorker();
			// Worker indexes start at 1, and ORIWorker tags its responses with this number.
			w.setIndex(i + 1);
			workers.add(w);
		}
	}

	@ExcludeObfuscate
	public void stop() {
		logger.info("Stopping ORI server...");
		hostPortConfig.unsubscribeObserver(this);
		running = false;
		// Closing the socket makes a pending accept throw SocketException, which run ignores
		// before re-reading running and exiting.
		stopServer();		
		for (ORIWorker worker : workers) {
			worker.stop();
		}
	}
	
	public synchronized void reset() throws ORIException {
		// Example: with 8080 bound and the config still at 8080, nothing happens; if the config
		// changes to 8081, the 8080 socket is closed and 8081 is bound.
		if (hostPortConfig.getORIServerPort() == serverSocket.getLocalPort()) {
			return;
		}
		stopServer();
		startServer();
	}

	public void run() {
		ORIConnection client = null;
		while (running) {
			// The lock block is empty on purpose: while reset holds the monitor the accept loop
			// waits here, then accepts on the newly bound socket.
			synchronized (this) {
			}
			try {
				client = new ORISocketConnection(serverSocket.accept());
				// add does not wait, and on a full bounded queue it throws IllegalStateException
				// instead.
				queue.add(client);
			} catch (SocketException e) {
			} catch (IOException ex) {
				logger.severe("Unable to get client socket: " + ex.getMessage());
			}
		}
		logger.info("Stopped ORI server.");
	}

	private void startServer() throws ORIException {
		
		try{
			serverSocket = createSocket(hostPortConfig.getORIServerPort());
		} catch(IOException e) {
			throw new ORIException(new ELMessage("NODEMANAGER09001", String.valueOf(hostPortConfig.getORIServerPort()), e.toString()));
		}
	}
	
	private void stopServer() {	   		
		try {
			serverSocket.close();
		} catch (IOException e) {
			logger.warning("An io exception occurred in close: " + e);
		}
	}
	
	ServerSocket createSocket(int port) throws IOException {
		return new ServerSocket(port);
	}
	
	@ExcludeObfuscate
	protected abstract ORIWorker createWorker();
}
