package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class for storing node information
 */
public class NodeInfo
{
	// constants

	// message key that meant initialisation of a node
	public static final String MSG_INIT = "INIT";

	// data
	private long nodeID;
	private long streamID;

	private List<File> files = new ArrayList<File>(); // file list
	private String message; // node message
	private String messageKey; // key for internationalisation
	private long messageTime; // when was the message updated
	/**
	 * Set by read() when the message or key differs from before; cleared by messageChanged().
	 */
	private boolean messageCh; // message has changed

	/* Logger */
	private Logger logger = Logger.getLogger(getClass().getName());

	// is the node running
	boolean running;


	/**
	 * Constructor
	 */
	public NodeInfo(long streamID, long nodeID)
	{
		this.streamID = streamID;
		this.nodeID = nodeID;

		this.message = "";
		this.messageKey = "";
		this.messageTime = 0;
		this.messageCh = false;

		this.running = false;
	}


	/**
	 * Replaces the list; setFile adds to the current one.
	 */
	protected void setFiles(List<File> files)
	{
		this.files = files;
	}


	protected void setFile(File file)
	{
		this.files.add(file);
	}


	protected void setRunning(boolean value)
	{
		this.running = value;
	}


	/**
	 * Return the nodeID this information object holds
	 */
	public long getNodeID()
	{
		return nodeID;
	}


	/**
	 * Return the streamID this information object holds
	 */
	public long getStreamID()
	{
		return streamID;
	}


	/**
	 * True if the node is running
	 */
	public boolean isRunning()
	{
		return running;
	}


	/**
	 * True if message has changed since last read
	 */
	public boolean messageChanged()
	{
		// Reading this clears the flag, so a change is reported just once.
		boolean temp = messageCh;
		messageCh = false;
		return temp;
	}


	/**
	 * True if current info is for initialisation
	 */
	public boolean isInitialising()
	{
		return messageKey.equals(MSG_INIT);
	}


	/**
	 * Return message key
	 */
	public String getMessageKey()
	{
		return messageKey;
	}


	/**
	 * Return the message
	 */
	public String getMessage()
	{
		return message;
	}


	/**
	 * Return the message update time
	 */
	public long getMessageTime()
	{
		return messageTime;
	}


	/**
	 * Read info from file
	 */
	public void read()
	{
		// first store the old message
		String oldMessage = message;
		String oldMessageKey = this.messageKey;

		// loop through files; a later file overrides the earlier ones unless INIT or FLUSH is found
		for (int i = 0; i < files.size(); i++)
		{
			File file = files.get(i);
			
			if (!file.exists())
			{
				// missing file, try the next one
				continue;
			}
			
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(file));

				// Only the first line is used: a first token, which is skipped, then the key, then
				// the rest as the message.
				String temp = reader.readLine();

				if (temp == null)
				{
					// empty file, try the next one
					continue;
				}
				else
				{
					// Example: "123 RUN busy now" gives key "RUN" and message "busy now".
					String[] parts = temp.split("\\s+", 3);

					// A line with a single token throws here; it is caught below, logged, and the
					// loop moves on to the next file.
					messageKey = parts[1];

					if (parts.length > 2)
					{
						message = parts[2].trim();
					}
					else
					{
						message = "";
					}

					// if it was INIT or FLUSH that was read we can stop searching for other messages
					if (messageKey.equals(MSG_INIT) || messageKey.equals("FLUSH"))
					{
						break;
					}
				}
			}
			catch (FileNotFoundException ex)
			{
				// no file to read
			}
			catch (Exception ex)
			{
				logger.warning("Invalid info file found: " + file.getAbsolutePath() + ", " + ex);
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (Exception ign)
					{
					}
				}
			}
		}

		// message has changed?
		if (oldMessage.equals(message) == false || oldMessageKey.equals(messageKey) == false)
		{
			messageCh = true;
			messageTime = System.currentTimeMillis();
		}
	}

	
	/**
	 * Returns this node info as database structure object.
	 */
	public DBStruct toDB()
	{
		DBStruct info = new DBStruct();
		info.setLong("NodeID", nodeID);
		info.setString("Message", message);
		info.setString("MessageKey", messageKey);

		return info;
	}


	@Override
	public boolean equals(Object obj)
	{
		NodeInfo node = (NodeInfo)obj;
		return this.nodeID == node.nodeID;
	}
}
