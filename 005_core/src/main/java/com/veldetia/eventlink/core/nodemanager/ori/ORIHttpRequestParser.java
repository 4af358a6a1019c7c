/*
 * Reads the head of an HTTP request from a stream. The first line must start with GET, and its
 * second whitespace-separated token becomes the URL handed to ORIHttpRequest. The lines after it,
 * up to the first blank line, are stored as header parameters. No request body is read.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

public class ORIHttpRequestParser implements ORIRequestParser
{
	private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.nodemanager.ori");

	public ORIRequest read(InputStream stream) throws ORIException
	{
		logger.info("Reading HTTP request");
		// InputStreamReader here uses the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		String line = "";
		String url = "";

		try {
			while ((line = br.readLine()) != null) {
				// Any other first line, e.g. a POST request, fails with NODEMANAGER09010; an empty
				// stream leaves url as "", which ORIHttpRequest rejects as a missing prior.
				if (line.startsWith("GET")) {
					String[] header = line.split("\\s+");
					url = header[1];
				} else {
					logger.warning("Unsupported HTTP method type.");
					throw new ORIException(new ELMessage("NODEMANAGER09010", line));
				}
				break;
			}
			ORIHttpRequest oriRequest = new ORIHttpRequest(url);
			while ((line = br.readLine()) != null) {
				if (line.trim().length() == 0) {
					break;
				}
				// Splits at the first colon followed by whitespace, so "Host:x" with no space
				// yields one field and fails on header[1] with NODEMANAGER09011.
				String[] header = line.split(":\\s+", 2);
				String name = header[0];
				String value = header[1];
				logger.fine("Header parameter: Name='" + name + "' Value='" + value
						+ "'");
				oriRequest.setHeaderParameter(name, value);
			}
			return oriRequest;
		} catch (IOException ex) {
			logger.severe("Error occurred while reading HTTP request: "
					+ ex.toString());
			throw new ORIException(new ELMessage("NODEMANAGER09011", line, ex
					.toString()));
		} catch (ArrayIndexOutOfBoundsException aie) {
			logger.severe("Error occurred while reading HTTP request: "
					+ aie.toString());
			throw new ORIException(new ELMessage("NODEMANAGER09011", line, aie
					.toString()));
		}

	}
}
