package com.veldetia.eventlink.core.nodemanager.node;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.logging.Logger;

/**
 * A class to perform reading the epoch (in seconds) written to a node's heartbeat file.
 */

public class HeartbeatFile
{
	private Logger		logger = Logger.getLogger(this.getClass().getName());
	private File		heartbeatFile;
	private long		nextHeartbeat;	// next time we should read epoch, in milliseconds
	private long		realHeartbeat;	// real epoch, in milliseconds
	private String		name;

	private static final long READ_SLEEP = 500;	// milliseconds
	private static final long MAX_WAIT = 1 * 60 * 1000;	// 1 minute, in milliseconds, dont ever wait more (for worker to send heartbeat file) until this time passes


	public HeartbeatFile (String name, File heartbeatFile)
	{
		this.name          = name;
		this.heartbeatFile = heartbeatFile;
		// Zero makes the first readHeartbeat() call read the file at once.
		nextHeartbeat      = 0;
	}

	/**
	 * Forces the next readHeartbeat() call to read the file regardless of the scheduled time.
	 */
	public void crashRecovery()
	{
		nextHeartbeat      = 0;
	}

	/**
	 * Returns true without touching the file until the scheduled read time. The file holds epoch
	 * seconds, so 1000 becomes 1,000,000 ms. The node counts as stopped when the stamp is below
	 * now plus safeAge, or when five attempts, 500 ms apart, all fail.
	 */
	public boolean readHeartbeat (long safeAge)
	{
		String	temp;
		int		retryTimes;
		long	currentTime;
		boolean	running;

		currentTime = System.currentTimeMillis();
		if (nextHeartbeat > currentTime)
		{
			// it's not yet time for reading the heartbeat file
			return true;
		}
		else
		{
			// epoch reader ready to run
			running = true;
		}

		logger.finer("Time to read heartbeat for node " + name);

		retryTimes = 0;
		while (true)
		{
			BufferedReader reader = null;
			try
			{
				retryTimes++;
				reader = new BufferedReader (new FileReader(heartbeatFile));
				temp = reader.readLine();	// just one line, an actual epoch
				reader.close();
				// realHeartbeat changes only on a successful parse, so it keeps the last good
				// value when a later read fails.
				realHeartbeat = Long.parseLong(temp.trim()) * 1000; // real epoch, in milliseconds

				logger.finest("Read heartbeat for node " + name + ", time was " + realHeartbeat);

				// does the node (i.e. epoch file) stop running?
				if (realHeartbeat < currentTime + safeAge)
				{
					// yes, mark that node is not running
					running = false;
				}
				else
				{
					nextHeartbeat = realHeartbeat;
					// The next read happens at the stamp itself, but at most one minute ahead: a
					// stamp ten minutes out is still re-read after one minute.
					if (nextHeartbeat > currentTime + MAX_WAIT)
					{
						nextHeartbeat = currentTime + MAX_WAIT;
					}
				}
				logger.finest ("Next heartbeat for node " + name + " will be: " + nextHeartbeat);

				return running;
			}
			catch (Exception e)
			{
				// close file if was opened
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (Exception e2) { }
				}

				logger.finer(
					"Could not read epoch, reason: " + e +
					" Retrying for " + retryTimes + ". time");

				if (retryTimes == 5)
				{
					// something wrong, mark that node is not running
					running = false;
					break;	// while true
				}
				// wait a bit before retrying
				try
				{
					Thread.sleep(READ_SLEEP);
				}
				catch (InterruptedException e2) { }
			}

		}	// while (true)

		return running;
	}

	public long getRealHeartbeat()
	{
		return realHeartbeat;
	}

	public void delete()
	{
		heartbeatFile.delete();
	}

	public String getAbsolutePath()
	{
		return heartbeatFile.getAbsolutePath();
	}

	public String toString()
	{
		return heartbeatFile.getAbsolutePath();
	}
}
