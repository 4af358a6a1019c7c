/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * process functions of this host: environment, own pid, liveness and signals (the latter two
 * through the host's kill command).
 */
package com.veldetia.cs.os.process;

import java.io.IOException;
import java.lang.management.ManagementFactory;

public class NativeProcess {

	private NativeProcess() {
	}

	/**
	 * @throws VariableNotFound when the variable is not set
	 */
	public static String getenv(String name) throws VariableNotFound {
		String value = System.getenv(name);
		if (value == null) {
			throw new VariableNotFound("Environment variable " + name + " is not set");
		}
		return value;
	}

	/**
	 * The pid of this JVM.
	 */
	public static int getpid() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		return Integer.parseInt(name.substring(0, name.indexOf('@')));
	}

	/**
	 * Whether a process with this pid exists and this user may signal it.
	 */
	public static boolean isAlive(int pid) throws IOException, InterruptedException {
		return kill("0", pid) == 0;
	}

	/**
	 * Sends the signal of this number to the process.
	 *
	 * @throws IOException when the signal cannot be sent
	 */
	public static void kill(int pid, int signal) throws IOException, InterruptedException {
		if (kill(Integer.toString(signal), pid) != 0) {
			throw new IOException("Cannot send signal " + signal + " to process " + pid);
		}
	}

	private static int kill(String signal, int pid) throws IOException, InterruptedException {
		Process process = new ProcessBuilder("kill", "-" + signal, Integer.toString(pid)).redirectErrorStream(true)
				.start();
		process.getInputStream().close();
		return process.waitFor();
	}
}
