/*
 * Adapts an accepted socket to the ORIConnection interface and turns each IOException from close
 * or stream access into an ORIException with its own message code.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ORISocketConnection implements ORIConnection {

	Socket clientSocket;
	
	public ORISocketConnection(Socket socket) {
		this.clientSocket = socket;
	}
	
	public void close() throws ORIException {
		try {
			// Closing the socket also closes any streams obtained from it, which ends the exchange
			// in both directions.
			clientSocket.close();
		} catch (IOException e) {
			throw new ORIException(new ELMessage("NODEMANAGER09002", e.toString()));
		}
	}

	public InputStream getInputStream() throws ORIException {
		InputStream stream = null;
		
		try {
			stream = clientSocket.getInputStream();
		} catch (IOException e) {
			throw new ORIException(new ELMessage("NODEMANAGER09003", e.toString()));
		}
		
		return stream;
	}

	public OutputStream getOutputStream() throws ORIException {
		OutputStream stream = null;
		
		try {
			stream = clientSocket.getOutputStream();
		} catch (IOException e) {
			throw new ORIException(new ELMessage("NODEMANAGER09004", e.toString()));
		}
		
		return stream;
	}

}
