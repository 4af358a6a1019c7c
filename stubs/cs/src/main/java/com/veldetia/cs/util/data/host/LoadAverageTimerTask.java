/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the task that samples this host's load average.
 */
package com.veldetia.cs.util.data.host;

import com.veldetia.cs.util.data.DataEngineTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LoadAverageTimerTask extends DataEngineTask {

	/**
	 * The 1, 5 and 15 minute load averages from the kernel's /proc/loadavg, or null when it cannot
	 * be read.
	 */
	public Object getData() {
		try {
			String[] fields = new String(Files.readAllBytes(Paths.get("/proc/loadavg")), StandardCharsets.US_ASCII)
					.trim().split("\\s+");
			return new double[] { Double.parseDouble(fields[0]), Double.parseDouble(fields[1]),
					Double.parseDouble(fields[2]) };
		} catch (IOException e) {
			return null;
		}
	}
}
