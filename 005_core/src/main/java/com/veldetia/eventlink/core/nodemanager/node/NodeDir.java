package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBStruct;

import java.io.File;
import java.util.List;

/**
 *	The node directories base class.
 *	The implementations of this class define the usage of a node directory.
 *  Stores details about the files found in the node's directory.
 *  The directory's changes are monitored and the information can be stored in the DB.
 */

public abstract class NodeDir
{
	/** The directory's path. */
	protected File		dir;
	/** The number of bytes in the directory. */
	protected long		bytes;
	/** The new number of bytes in the directory. */
	protected long		newBytes;
	/** The number of records in the directory. */
	protected long		records;
	/** The new number of records in the directory. */
	protected long		newRecords;
	/** Has the directory been changed?. */
	protected boolean	changed;

	/** DB: Node's name. */
	protected String	name;
	/** DB: Node's index. */
	protected long		id;
	/** DB: Directory type, one of the type constants below. */
	protected int		type;
	/** DB: Node's run status. */
	protected boolean	running = true;
	/** DB: Is the dir empty. */
	protected boolean	empty;
	

	/** Data directory. */
	public static final int DATA = 0;
	/** Rejected directory. */
	public static final int REJECTED = 1;
	/** Audit directory. */
	public static final int AUDIT = 2;
	/** Log directory. */
	public static final int LOG = 3;
	/** Storage directory. */
	public static final int STORAGE = 4;
	/** Discarded files directory. */
	public static final int DISCARDED = 5;
	/** Binary files directory. */
	public static final int BIN = 6;
	/** Control files directory. */
	public static final int CONTROL = 7;
	/** Status files directory. */
	public static final int STATUS = 8;
	/** Reprocess files directory. */
	public static final int REPROCESS = 9;
	/** The directory for the temporary files. */
    public static final int TEMP = 10;
    /** The directory for all the rejected events. */
    public static final int REJECTEDALL = 11;

	/**	Array with the DB representation of the directory types. Don't change any value! */
	public static final String types[] = 
	{"B", "r", "A", "L", "S", "D", "b", "C", "s", "P", "T", "R"};

	/**
	 *	Constructor for the directory.
	 */
	public NodeDir(File dir, String name, long id, int type)
	{
		// -1 marks bytes and records as not yet monitored; toDB() writes them unchanged.
		this.bytes = -1;
		this.records = -1;

		this.dir = dir;
		this.name = name;
		this.id = id;
		this.type = type;
	}

	/**
	 *	Monitor the directory. 
	 */
	public abstract void monitor();

	/**
	 *	Store the monitored data in a DBStruct.
	 */
	public DBStruct toDB()
	{
		DBStruct stat;

		stat = new DBStruct();

		stat.setLong("Bytes", bytes);
		stat.setLong("Records", records);
		stat.setString("Name", name);
		// types is indexed by the type constants, so DATA..REJECTEDALL must stay 0..11 in the
		// array's order. A type outside that range throws here.
		stat.setString("Type", types[type]);
		
		return stat;
	}

	/**
	 *	Store the monitored data in a list containing DBStructs.
	 */
	public void toDB(List<DBStruct> all)
	{
	}

	/**
	 *	Has the directory been changed?
	 * 	@return	true: the directory has been changed.
	 */
	public boolean hasChanged()
	{
		// Reading the flag clears it, so a change is reported once, to the first caller after it
		// happened.
		if (changed)
		{
			changed = false;
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isEmpty()
	{
		return empty;
	}
	
	public long getBytes()
	{
		return bytes;
	}	
	
	public long getID()
	{
		return id;
	}

	public int getType()
	{
		return type;
	}	

	public String getName()
	{
		return name;
	}	

	public File getDir()
	{
		return dir;
	}	

	public boolean isRunning()
	{
		return running;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}	

	public void setDir(File dir)
	{
		this.dir = dir;
		// Creates the directory and any missing parents.
		dir.mkdirs();
	}
}
