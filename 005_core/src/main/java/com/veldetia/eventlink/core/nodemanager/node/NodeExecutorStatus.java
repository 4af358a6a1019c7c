/*
 * Holds one node executor's status as plain values, with one getter and one setter per field and
 * no checks between them, so readers see exactly what the last setters stored.
 */
package com.veldetia.eventlink.core.nodemanager.node;

/**
 * Class for storing node executor status information.  
 */
public class NodeExecutorStatus
{
	/**
	 * Until the setters run, a new status reports index 0, not ok, not stopped, not waiting, no
	 * missed heartbeat, abort reason 0 and last heartbeat 0.
	 */
	private int nodeIndex;
	private boolean ok;
	private boolean heartbeatNotUpdated;
	private long lastHeartbeat;
	private boolean stopped;
	private int abortReason;
	private boolean waiting;


	public int getNodeIndex()
	{
		return nodeIndex;
	}

	
	public boolean isOk()
	{
		return ok;
	}


	public boolean isHeartbeatNotUpdated()
	{
		return heartbeatNotUpdated;
	}


	public long getLastHeartbeat()
	{
		return lastHeartbeat;
	}


	public boolean isStopped()
	{
		return stopped;
	}


	public int getAbortReason()
	{
		return abortReason;
	}


	public void setNodeIndex(int nodeIndex)
	{
		this.nodeIndex = nodeIndex;
	}


	public void setOk(boolean ok)
	{
		this.ok = ok;
	}


	public void setHeartbeatNotUpdated(boolean heartbeatNotUpdated)
	{
		this.heartbeatNotUpdated = heartbeatNotUpdated;
	}


	public void setLastHeartbeat(long lastHeartbeat)
	{
		this.lastHeartbeat = lastHeartbeat;
	}


	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}


	public void setAbortReason(int abortReason)
	{
		this.abortReason = abortReason;
	}


	public void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
	}


	public boolean isWaiting()
	{
		return waiting;
	}

}
