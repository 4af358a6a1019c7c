/*
 * Sends signals to, starts, and checks native processes by id, looking up the SIGUSR1 number for
 * the os.name property. Every operation holds the lock on the shared sigsync object, so kills,
 * liveness checks and launches run one at a time in the JVM, and a start call blocks all others
 * until its child exits. Child output is drained on daemon threads; failures of signal and
 * liveness calls are swallowed, while start reports them as ELException.
 */
package com.veldetia.eventlink.core.common.misc;

import com.veldetia.cs.os.process.NativeProcess;

import java.io.IOException;
import java.io.InputStream;

public class Signal {

    /** A synchronization object used when signaling. */
    private static Signal sigsync = new Signal();
    private static final String osName = System.getProperty("os.name");

    public static final String SIGUSR1 = "SIGUSR1";

    protected static int getSignalNameCode(String signalName) {
        int signalCode = -1;
        // Only SIGUSR1 is mapped; any other name, or an OS not listed below, yields -1, which
        // signalName treats as nothing to do. On Linux, for example, the result is 10.
        if (!SIGUSR1.equals(signalName)) return signalCode;

        if ("Linux".equals(osName)) {
            signalCode = 10;

        }
        else if ("AIX".equals(osName)) {
            signalCode = 30;
        }
        else if ("HP-UX".equals(osName)) {
            signalCode = 16;
        }
        else if ("SunOS".equals(osName)) {
            signalCode = 16;
        }

        return signalCode;
    }

    /**
     * Sends a signal identified by name to a process identified by process id.
     * 
     * @param signalName Signal name.
     * @param pid Process id.
     */
    public static void signalName(String signalName, int pid) {
        int signalCode = getSignalNameCode(signalName);
        if (signalCode == -1) return;
        synchronized (sigsync) {
            try {
                NativeProcess.kill(pid, signalCode);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends a signal identified through code to a process identified by process id.
     * 
     * @param sig Signal code.
     * @param pid Process id.
     */
    public static void signal(int sig, int pid) {
        // -1 means no process and is ignored; any other value, including 0 or a negative id, goes
        // to NativeProcess.kill unchanged.
        if (pid == -1) return;

        synchronized (sigsync) {
            try {
                NativeProcess.kill(pid, sig);
            } catch (Exception e) {
            }
        }
    }

    public static int start(String[] command) throws ELException {
        synchronized (sigsync) {
            Process proc = null;
            try {
                proc = Runtime.getRuntime().exec(command);
                // Process output is read and discarded in the background so that the child cannot
                // block on a full pipe buffer.
                drain(proc.getInputStream());
                drain(proc.getErrorStream());
                // The child's exit code becomes the result, and the lock stays held for the whole
                // run.
                int retval = proc.waitFor();
                return retval;
            } catch (Exception e) {
                // Any launch or wait failure, including interruption, is reported as COMMON99004
                // with the program name and the cause's message.
                throw new ELException(new ELMessage("COMMON99004", command[0], e.getMessage()));
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
    }

    public static int start(String[] command, String[] envp, final int millis) throws ELException {
        synchronized (sigsync) {
            Process proc = null;
            try {
                proc = Runtime.getRuntime().exec(command, envp);
                drain(proc.getInputStream());
                drain(proc.getErrorStream());
                // Sleeps for the given time and then interrupts the waiting caller thread, which
                // makes proc.waitFor throw InterruptedException.
                class TimeoutInterrupt implements Runnable {

                    private Thread parent;
                    private int millis;

                    public TimeoutInterrupt(Thread parent, int millis) {
                        this.parent = parent;
                        this.millis = millis;
                    }

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(millis);
                            parent.interrupt();
                        } catch (InterruptedException e) {
                            // The process ended in time and this timer was interrupted.
                        }
                    }
                }
                Thread timeout = new Thread(new TimeoutInterrupt(Thread.currentThread(), millis));
                timeout.start();
                try {
                    int retval = proc.waitFor();
                    // Stops the timer so it ends without interrupting the caller, letting the join
                    // in finally return promptly.
                    timeout.interrupt();
                    return retval;
                } catch (InterruptedException e) {
                    // On timeout the child is killed and the interruption is rethrown with a
                    // clearer text, which the outer catch wraps into ELException.
                    proc.destroy();
                    throw new InterruptedException("Node failed to daemonize itself within " + millis + " milliseconds and was terminated.");
                } finally {
                    // Waits for the timer thread on both paths so it does not outlive this call.
                    timeout.join();
                }
            } catch (Exception e) {
                throw new ELException(new ELMessage("COMMON99004", command[0], e.getMessage()));
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
    }

    public static int start(String[] command, String[] envp) throws ELException {
        synchronized (sigsync) {
            Process proc = null;
            try {
                proc = Runtime.getRuntime().exec(command, envp);
                drain(proc.getInputStream());
                drain(proc.getErrorStream());
                int retval = proc.waitFor();
                return retval;
            } catch (Exception e) {
                throw new ELException(new ELMessage("COMMON99004", command[0], e.getMessage()));
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
    }

    /**
     * Checks if the process with this process id is running.
     * 
     * @param pid Process id.
     */
    public static boolean isAlive(int pid) {
        // Non-positive ids count as not running without a native call; errors from the native
        // check also give false.
        if (pid <= 0) return false;

        synchronized (sigsync) {
            boolean alive = false;
            try {
                alive = NativeProcess.isAlive(pid);
            } catch (Exception e) {
            }
            return alive;
        }
    }
    
    /**
     * Instance wrapper around the static isAlive, for callers that hold a Signal object.
     */
    public  boolean isProcessAlive(int pid){
	return isAlive(pid);
    }

    private static void drain(final InputStream in) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = new byte[4096];
                    while (in.read(buf) != -1) {
                    }
                } catch (IOException e) {
                }
            }
        });
        // Daemon threads so that a child keeping its pipes open does not keep the JVM alive; each
        // thread ends at end of stream or on a read error.
        t.setDaemon(true);
        t.start();
    }

}
