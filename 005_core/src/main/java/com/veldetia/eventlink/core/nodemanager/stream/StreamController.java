package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.nodemanager.node.Graph;

/**
 * Controls one running stream. The int constants are the reconfig types accepted by reconfig, and
 * RECONFIG_ALL selects every type that reconfig acts on.
 */
public interface StreamController {

  /** Identifies a transport reconfiguration regarding the address. */
  public int TRANSPORT_NEWADDRESS = 0;
  /** Identifies a transport reconfiguration regarding the port. */
  public int TRANSPORT_NEWPORT = 1;
  /** Identifies a diagnose files reconfiguration. */
  public int DIAGNOSTIC_FILES = 2;
  /** Identifies a diagnose messages reconfiguration. */
  public int DIAGNOSTIC_MESSAGES = 3;
  /** Identifies a zero threshold reconfiguration. */
  public int ZERO_THRESHOLD = 4;
  /** Reconfigure all. */
  public int RECONFIG_ALL = 10;
  
  /**
   * Sets the stream version ID, which identifies one stored version of the stream, not its ordinal
   * version number.
   */
  public void setStreamVersionID(long streamVersionID);

  /** Sets the current stream version.
   * 
   * @param version the current stream version. */
  public void setStreamVersion(int version);
  
  /** Gets the name.
   * 
   * @return the stream name. */
  public String getStreamName();

  /** Gets the current stream version as an integer.  */
  public int getStreamVersion();
  
  /** Gets the current stream version as an ID.  */
  public long getStreamVersionID();

  /** Gets the graph of this stream.
   * 
   * @return the graph. */
  public Graph getGraph();

  /** Runs crash recovery on this stream.
   * 
   * @throws StreamException StreamException
   */
  public void crashRecovery() throws StreamException;

  /** Reconfigures the stream.
   * 
   * @param type the reconfig type
   * 
   * @throws StreamException StreamException
   */
  public void reconfig(int type) throws StreamException;

  /** Changes the stream name.
   * 
   * @param name the new name 
   */
  public void changeName(String name);

  /**
   * Registers nodes in trace log service
   */
  public void registerNodes();
  
}
