/*
 * Sends one request per call as an HTTP-style GET line over a fresh TCP socket and returns the
 * first line of the reply. sendRequest runs a retry loop. In each pass, convertMapToString builds
 * the query string and initSocket connects and sets the timeouts. Any IO or unknown-host failure
 * goes to handleRetry, which either allows another pass or throws. The inner RequestAttempt counts
 * failures and records when the last one happened, so passes are spaced by the retry interval.
 * Every pass closes its socket in a finally block.
 */
package com.veldetia.eventlink.core.nodemanager.ori.client;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ORIHttpClient implements ORIClient {

	private String requestId;
	private Map<String,String> parameters;

	private String hostAddress;

	private int oriPort;

	/**
	 * socket, pw and br are replaced on every attempt by initSocket, so they only ever hold the
	 * current attempt's connection.
	 */
	private Socket socket;

	private BufferedReader inReader;
    
    private String hostName;

    /**
     * Read timeout in milliseconds passed to setSoTimeout; connectionTimeout is likewise in
     * milliseconds for connect, and for both, 0 means no limit.
     */
    private int sessionTimeout;

    private int maxRequestRetry;

    private int retryRequestInterval;

    private int connectionTimeout;

	private PrintWriter pw;

	private BufferedReader br;
    
	private Logger log = Logger.getLogger(ORIHttpClient.class.getName());

	public int getRetryRequestInterval() {
		return retryRequestInterval;
	}


	public void setRetryRequestInterval(int retryRequestInterval) {
		this.retryRequestInterval = retryRequestInterval;
	}


	public String getHostAddress() {
		return hostAddress;
	}


	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}


	public String getHostName() {
		return hostName;
	}


	public void setHostName(String hostName) {
		this.hostName = hostName;
	}


	public int getSessionTimeout() {
		return sessionTimeout;
	}


	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}


	public int getMaxRequestRetry() {
		return maxRequestRetry;
	}


	public void setMaxRequestRetry(int maxRequestRetry) {
		this.maxRequestRetry = maxRequestRetry;
	}


	public int getConnectionTimeout() {
		return connectionTimeout;
	}


	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	
	public ORIHttpClient(String hostName, String hostAddress, int oriPort) {
		this.hostName = hostName;
		this.hostAddress = hostAddress;
		this.oriPort = oriPort;
	}
	
	public String sendRequest(String requestId, Map<String,String> parameters) throws ORIException, ORIClientException {

		// A new attempt object is created for each call, so retry counts never carry over between
		// requests.
		RequestAttempt attempt = new RequestAttempt();
		do {
			//Waiting the configured retry request interval between the request attempts
			if (attempt.getRetryCount() > 0 && !attempt.retryIntervalReached()) {
				// The first pass runs at once. After a failure, continue jumps to the always-true
				// loop condition, and this check repeats until more than retryRequestInterval
				// milliseconds have passed since that failure. Example: with interval 2000 and a
				// failure at time t, the next try starts after t+2000.
				continue;
			}
			
			try {				
				// Parameters are encoded before connecting, and an encoding failure is reported at
				// once without any retry.
				String paramString = convertMapToString(parameters);
				initSocket();
				StringBuffer reqString = new StringBuffer();
				reqString.append("GET /");
				reqString.append(requestId.trim());
				reqString.append("?");
				reqString.append(paramString);
				// The line breaks end the request line and an empty header block; println then
				// adds one more line separator and, with autoflush on, flushes the writer.
				reqString.append("\r\n\r\n");
				
				log.log(Level.FINEST, "sending request: {0}", reqString);
					
				pw.println(reqString.toString());
				
				// Only the first line of the reply is read. It is null if the server closes the
				// stream without answering, and that null is returned.
				String line = br.readLine();
				
				if (line != null) {
					String[] data = line.split("\\s+", 1);
					String responseCode = "";
					String message = "";
	
					if (data.length > 1) { 
		
						responseCode = data[0];
		
						if (data.length > 2) {
							message = data[1];
						}
					}
		
					if (responseCode.matches("HTTP/1.1 404 .*")) {
						throw new ORIClientException(new ELMessage("NODEMANAGER10021","Requested target not found.",hostName, requestId, message));
					} else if (responseCode.matches("HTTP/1.1 503 .*")) {
						throw new ORIClientException(new ELMessage("NODEMANAGER10021","Requested service not available.",hostName, requestId, message));
					} else if (responseCode.matches("HTTP/1.1 4 .*")) {
						throw new ORIClientException(new ELMessage("NODEMANAGER10021","Reading data failed. Some of the given parameters might be invalid.",hostName, requestId, message));
					}
				}
				
				return line;
			} catch(UnsupportedEncodingException e) {
				log.log(Level.SEVERE, "Unable to encode request paramaters.", e);
				throw new ORIException(new ELMessage("NODEMANAGER10020", this.hostName, requestId));
			} catch(UnknownHostException e) {
				// Both kinds of failure go to handleRetry, which either returns to allow another
				// pass or throws to end the call.
				handleRetry(attempt, requestId, e);
			} catch(IOException e) {
				handleRetry(attempt, requestId, e);
			} finally {
				// This runs after every pass, whether the pass returned, threw or will be retried;
				// closing the socket also closes pw and br.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						log.log(Level.FINE, "Unable to close socket.", e);
					}
				}
			}
		} while (true);
	}


	private void handleRetry(RequestAttempt attempt, String requestId, Exception e) throws ORIException {
		
		log.warning("Error occurred while sending request to ORI server. Host: " + hostName + ", RequestID: " + requestId + ". Message: "+ e.getMessage());
		log.log(Level.WARNING, "Error occurred while sending request to ORI server. Host: " + hostName + ", RequestID: " + requestId + ". Message: "+ e.getMessage(), e);
		// Example: with maxRequestRetry 3, the count climbs to 1, 2 and 3 on the first three
		// failures, and the fourth failure throws, so at most four attempts are made.
		if (attempt.needRetry()) {
			attempt.incrementRetryCount();
			log.warning("Attempt to retry to send the request will take place in " + retryRequestInterval + " seconds. Retry count: " + attempt.retryCount + "/" + maxRequestRetry);
			return;
		} 
		throw new ORIException(new ELMessage("NODEMANAGER10019", this.hostName, maxRequestRetry, requestId));
	}


	private void initSocket() throws UnknownHostException, IOException {
		
		log.fine("going to open socket to " + this.hostAddress + " via port " + this.oriPort);
		socket = new Socket();
		InetSocketAddress address = new InetSocketAddress(hostAddress, oriPort);
		
		socket.connect(address, connectionTimeout);
		log.fine("socket opened successfully.");
		// The read timeout is set only after connecting, and it bounds the readLine in
		// sendRequest.
		socket.setSoTimeout(this.sessionTimeout);
		pw = new PrintWriter(socket.getOutputStream(),true);
		br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

	}


	private String convertMapToString(Map<String, String> parameters) throws UnsupportedEncodingException  {

    	StringBuilder sb = new StringBuilder();
    	// Keys are appended as given, values are URL-encoded in UTF-8, and a null or empty value
    	// yields key= alone. Example: {a: "x y", b: null} gives a=x+y&b= in map iteration order.
    	for (String key : parameters.keySet()) {
    		
    		if (sb.length() > 0) {
    			sb.append("&");
    		}
    		sb.append(key);
    		sb.append("=");
    		String value = parameters.get(key);
    		if (value != null && !value.equals("")) {
    			sb.append(URLEncoder.encode(value, "UTF-8"));
    		} else {
    			sb.append("");
    		}
    	}
    	return sb.toString();
	}

	public String getRequestId() {
		return requestId;
	}

	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	
	public Map<String, String> getParameters() {
		return parameters;
	}

	
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	class RequestAttempt {
		private int retryCount;
		private long lastRetryTimestamp;
		private boolean retrying;
		
		public RequestAttempt(){
			lastRetryTimestamp = System.currentTimeMillis();
		}
		

		public boolean needRetry() {
			// Zero, like any value not above retryCount, allows no retries, so the first failure
			// throws.
			if (ORIHttpClient.this.maxRequestRetry == 0) return false;
			return retryCount < ORIHttpClient.this.maxRequestRetry;
		}
		
		public int incrementRetryCount() {
			this.lastRetryTimestamp = System.currentTimeMillis();
			return ++retryCount;
		}
		
		public void reset() {
			this.retryCount = 0;
			this.lastRetryTimestamp = System.currentTimeMillis();
			this.retrying = false;
		}

		public int getRetryCount() {
			return retryCount;
		}


		public long getLastRetryTimestamp() {
			return lastRetryTimestamp;
		}


		public void setLastRetryTimestamp() {
			this.lastRetryTimestamp = System.currentTimeMillis();
		}


		public boolean retryIntervalReached() {
			if (ORIHttpClient.this.retryRequestInterval > 0) {
				// A positive interval must be strictly exceeded by the time since the last
				// failure, while zero or a negative value means no wait.
				if (System.currentTimeMillis() - this.lastRetryTimestamp > ORIHttpClient.this.retryRequestInterval) {
					return true;
				}
				return false;
			}
			return true;
		}
		
	}
}
