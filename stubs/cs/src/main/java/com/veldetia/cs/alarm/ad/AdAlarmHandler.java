/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the handler that forwards alarms to the external Alarm Dispatcher (AD), whose protocol is not
 * available. This replacement sends each alarm as one plain text line over its own TCP connection
 * to alarm.ad.host:alarm.ad.port, in UTF-8:
 *
 *   ALARM<TAB>version<TAB>severity<TAB>host<TAB>product<TAB>component<TAB>key<TAB>text<LF>
 *
 * version is alarm.ad.version (default "18"); tabs, carriage returns and line feeds inside the
 * fields are sent as spaces. alarm.ad.errlib.categories and alarm.ad.errlib.config are accepted
 * and not used.
 */
package com.veldetia.cs.alarm.ad;

import com.veldetia.cs.alarm.AlarmException;
import com.veldetia.cs.alarm.AlarmHandler;
import com.veldetia.cs.alarm.AlarmSendFailure;
import com.veldetia.cs.alarm.AlarmSeverity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AdAlarmHandler implements AlarmHandler {

	private static final int TIMEOUT_MS = 10000;

	private String adHost;
	private int adPort;
	private String version;
	private String sender;

	public void init(String host, String product, String component, Properties properties) throws AlarmException {
		adHost = properties.getProperty("alarm.ad.host");
		String port = properties.getProperty("alarm.ad.port");
		try {
			adPort = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			throw new AlarmException("alarm.ad.port is not a port number: " + port);
		}
		version = field(properties.getProperty("alarm.ad.version", "18"));
		sender = field(host) + "\t" + field(product) + "\t" + field(component);
	}

	public void handleAlarm(AlarmSeverity severity, String key, String text) throws AlarmSendFailure {
		String line = "ALARM\t" + version + "\t" + severity + "\t" + sender + "\t" + field(key) + "\t" + field(text)
				+ "\n";
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(adHost, adPort), TIMEOUT_MS);
			OutputStream out = socket.getOutputStream();
			out.write(line.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			throw new AlarmSendFailure("Cannot send alarm " + key + " to " + adHost + ":" + adPort + ": " + e, e);
		} finally {
			try {
				socket.close();
			} catch (IOException ign) {
			}
		}
	}

	public void close() {
	}

	private static String field(String value) {
		return String.valueOf(value).replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}
}
