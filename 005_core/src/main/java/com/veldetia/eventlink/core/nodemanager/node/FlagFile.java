package com.veldetia.eventlink.core.nodemanager.node;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.logging.Logger;

/**
 * A class to perform the reading and processing of a single flag file.
 * Also stores whether the flag (including the file's presence) has been set,
 * so you can check the flag without reading it to see if it's set, then
 * reading it again to get the value.  Once it's set, however, you can
 * ONLY check if it's been set, you can't get what it's value is.
 */

public class FlagFile
{
	/**
	 * Flags are sticky: once a read sets one, it stays true until reset() or replicate()
	 * overwrites it.
	 */
	protected boolean fileokFlagSet;
	protected boolean endFlagSet;
	protected boolean abortFlagSet;
	protected boolean killedFlagSet;
	protected boolean restartFlagSet;
	protected boolean waitingFlagSet;

	private Logger		logger = Logger.getLogger(this.getClass().getName());
	private File		flagFile;
	private String		name;

	/**
	 * Pause between read attempts in readFlag(). With three attempts, the worst case sleeps twice,
	 * about one second in all.
	 */
	private static final long READ_SLEEP = 500;	// milliseconds


	public FlagFile (String name, File flagFile)
	{
		this.name     = name;
		this.flagFile = flagFile;
	}

	public void reset()
	{
		fileokFlagSet  = false;
		endFlagSet     = false;
		abortFlagSet   = false;
		killedFlagSet  = false;
		restartFlagSet = false;
		waitingFlagSet = false;
	}

	/**
	 * The killed flag is never set from file content; only this setter, reset() and replicate()
	 * change it.
	 */
	public void setKilled (boolean value)
	{
		killedFlagSet = value;
	}

	public boolean fileOk()
	{
		return fileokFlagSet;
	}

	public boolean ended()
	{
		return endFlagSet;
	}

	public boolean aborted()
	{
		return abortFlagSet;
	}

	public boolean killed()
	{
		return killedFlagSet;
	}

	public boolean restarted()
	{
		return restartFlagSet;
	}

	public boolean waiting()
	{
		return waitingFlagSet;
	}

	/**
	 * Returns the recognised flag word, or null when the file is absent, holds an unknown word, or
	 * cannot be read in three attempts. Every file that is read is deleted except one holding
	 * WAITING, so WAITING is seen on every call while other flags are consumed once.
	 */
	public String readFlag()
	{
		String temp = null;
		int    retryTimes;

		if (!flagFile.exists())
		{
			return null;
		}

		retryTimes = 0;
		while (true)
		{
			BufferedReader reader = null;
			try
			{
				retryTimes++;
				reader = new BufferedReader (new FileReader(flagFile));
				temp = reader.readLine();
				reader.close();

				logger.finer("Read flag file for node " + name + ", Value: " + temp);

				if (temp.equals("FILEOK"))
				{
					fileokFlagSet = true;
				}
				else if (temp.equals("END"))
				{
					endFlagSet = true;
				}
				else if (temp.equals("ABORT"))
				{
					abortFlagSet = true;
				}
				else if (temp.equals("RESTART"))
				{
					restartFlagSet = true;
				}
				else if (temp.equals("WAITING"))
				{
					waitingFlagSet = true;
				}
				else
				{
					// bad flagfile content
					temp = null;
				}
				// Unrecognised content was already turned into null above, so that file is deleted
				// too.
				if ( ! "WAITING".equals(temp)  )
				{
					flagFile.delete();
				}

				return temp;
			}
			catch (FileNotFoundException e)
			{
				// The file vanished after the exists() check; this counts as no flag and is not
				// retried.
				return null;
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
					"Could not read flag file, reason: " + e +
					" Retrying for " + retryTimes + ". time");

				if (retryTimes == 3)
				{
					return null;
				}

				// wait a bit before retrying
				try
				{
					Thread.sleep(READ_SLEEP);
				}
				catch (InterruptedException e2) { }
			}

		}	// while (true)
	}

	public void delete()
	{
		flagFile.delete();
	}

	/**
	 * Copies only the flag state; this object's file and name are kept.
	 */
	public void replicate (FlagFile copyFrom)
	{
		fileokFlagSet  = copyFrom.fileokFlagSet;
		endFlagSet     = copyFrom.endFlagSet;
		abortFlagSet   = copyFrom.abortFlagSet;
		killedFlagSet  = copyFrom.killedFlagSet;
		restartFlagSet = copyFrom.restartFlagSet;
		waitingFlagSet = copyFrom.waitingFlagSet;
	}

	public String getAbsolutePath()
	{
		return flagFile.getAbsolutePath();
	}

	public String toString()
	{
		return flagFile.getAbsolutePath();
	}
}
