/*
 * Runs one thread that takes connections from the shared queue, parses each as an HTTP request and
 * dispatches it to the ORIPrior found for its lowercased prior name. It then writes the response,
 * tagged with this worker's index. The queue and mapping setters must be called before start.
 * Every connection taken is closed after its request, whether the request succeeded or failed.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class ORIWorker implements Runnable {
	private boolean running;
	private Thread mainThread;
	private Logger logger = Logger.getLogger(getClass().getName());
	private BlockingQueue<ORIConnection> queue;
	private ORIPriorMapping oriPriorMapping;
	private int index;	

	@ExcludeObfuscate
	public void setQueue(BlockingQueue<ORIConnection> queue) {
		this.queue = queue;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	@ExcludeObfuscate
	public void setOriPriorMapping(ORIPriorMapping oriPriorMapping) {
		this.oriPriorMapping = oriPriorMapping;
	}
	
	@ExcludeObfuscate
	public void start() {
		running = true;
		mainThread = new Thread(this, "ORIWorker");
		mainThread.start();
	}
	
	public void stop() {
		running = false;
		// Interrupting wakes a thread blocked in take; the InterruptedException is ignored, and
		// the loop then sees running as false.
		mainThread.interrupt();
	}
	
	public void run() {		
		while (running) {
			ORIConnection client = null;
			try {
				client = queue.take();
				ORIRequestParser parser = new ORIHttpRequestParser();
				ORIRequest request = parser.read(client.getInputStream());
				logger.log(Level.FINE, "Request received by ORI worker(" + index + "): " + request.toString());
				logger.log(Level.FINE, "queue size now: " + queue.size());
				ORIPrior prior = oriPriorMapping.getPrior(request.getPrior().toLowerCase());
				ORIResponse response = prior.handleRequest(request);
				response.setIndex(index);
				response.write(client.getOutputStream());
			} catch (ORIException e) {
				// client is always set here because take throws only InterruptedException, so
				// parse and handler failures get a 400 reply on the connection.
				ORIHttpResponse resp = new ORIHttpResponse();
				resp.setError(400, e.toString());
				logger.log(Level.WARNING, "Got bad request", e);
				try {
					resp.write(client.getOutputStream());
				} catch (ORIException ex) {
					logger.log(Level.WARNING, "Unable to write error response.", ex);
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				// Other failures are only logged, and the connection is closed without a reply.
				logger.log(Level.WARNING, "Error occurred in ORIWorker", e);
			} finally {
				if (client != null) {
					try {
						client.close();
					} catch (ORIException ign) {
					}
				}
			}
		}
	}
}
