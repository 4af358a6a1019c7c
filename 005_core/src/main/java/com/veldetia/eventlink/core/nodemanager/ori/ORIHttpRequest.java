/*
 * Parses a request target at construction. It takes the prior name, the last path segment before
 * any query, and a map of URL-decoded query parameters. For example, "/x/download?id=7&n=a%20b"
 * gives prior "download", id "7" and n "a b". Header parameters are not parsed here; they are
 * filled in afterwards through setHeaderParameter. Any parse failure is turned into an
 * ORIException, so a constructed instance always has a parsed prior.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ORIHttpRequest implements ORIRequest
{
		/**
		 * Later pairs with the same name overwrite earlier ones; names are stored as they appear,
		 * without decoding.
		 */
		private Map<String, String> params = new HashMap<String, String>();
		private Map<String, String> headerParams = new HashMap<String, String>();
		private String prior;
		private String url;
		private Logger logger = Logger.getLogger(getClass().getName());
		
		public ORIHttpRequest (String url) throws ORIException
		{
			this.url = url;
			logger.info("Requested URL: " + url);
			parseURL(url);
		}

		public String getPrior()
		{
			return prior;
		}

		public String getParameter(String name)
		{
			return params.get(name);
		}

		public String getHeaderParameter(String name)
		{
			return headerParams.get(name);
		}
		
		public void setHeaderParameter(String name, String value)
		{
			headerParams.put(name, value);
		}
		
		public String toString()
		{
			return url;
		}
		
		private void parseURL(String url) throws ORIException
		{
			try {
				if (url.indexOf("?") != -1) {
					String variables = url.substring(url.indexOf("?") + 1, url.length());
					logger.fine("URL parameters: " + variables);
					// get prior
					String beforeParams = url.substring(0, url.indexOf("?"));
					// Everything after the last '/', or the whole path when there is none, e.g.
					// "/a/b?x=1" gives "b".
					prior = beforeParams.substring(beforeParams.lastIndexOf("/") + 1, beforeParams.length());
					logger.fine("Prior=" + prior);

					String[] pairs = variables.split("\\&");
					for (int i = 0; i < pairs.length; i++) {
						// The limit of 2 splits only at the first '=', so "q=a=b" gives value
						// "a=b"; a pair without '=' has no fields[1] and throws
						// ArrayIndexOutOfBoundsException, handled below.
						String[] fields = pairs[i].split("=", 2);
						String name = fields[0];
						// URLDecoder turns '+' into a space and throws IllegalArgumentException on
						// a malformed %-escape, which is handled below.
						String value = URLDecoder.decode(fields[1], "UTF-8");
						logger.fine("URL parameter: Name='" + name + "' Value='" + value + "'");
						params.put(name, value);
					}
				} else {
					// get prior
					prior = url.substring(url.lastIndexOf("/") + 1, url.length());
					logger.fine("Prior=" + prior);
					// Only this branch rejects an empty prior, e.g. a URL ending in '/'.
					if (prior == null || prior.length() == 0) {
						logger.warning("Prior type missing from URL");
						throw new ORIException(new ELMessage("NODEMANAGER09008"));
					}
				}
			} catch (UnsupportedEncodingException use) {
				logger.severe("Error occurred while parsing URL '" + url + "': "
						+ use.toString());
				throw new ORIException(new ELMessage("NODEMANAGER09009", use.toString()));
			} catch (ArrayIndexOutOfBoundsException aie) {
				logger.warning("Error occurred while parsing URL '" + url + "': "
						+ aie.toString());
				throw new ORIException(new ELMessage("NODEMANAGER09009", aie.toString()));
			} catch (IllegalArgumentException iae) {
				logger.warning("Error occurred while parsing URL '" + url + "': "
						+ iae.toString());
				throw new ORIException(new ELMessage("NODEMANAGER09009", iae.toString()));
			}
		}
}
