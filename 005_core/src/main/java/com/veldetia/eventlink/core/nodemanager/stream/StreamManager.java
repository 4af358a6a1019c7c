package com.veldetia.eventlink.core.nodemanager.stream;

import java.util.Collection;

/** Manages streams currently running on this system.
 * 
 *  */
public interface StreamManager {

  /** Creates a new stream and adds it to this manager.
   * 
   * @param streamID the stream ID
   * @return the new stream controller
   * @throws StreamException StreamException
   */
  public StreamController createNewStream(long streamID, long streamVersionID) throws StreamException;

  /** Gets the specified stream.
   * 
   * @param streamID the stream ID
   * @return the stream, or null if no such stream exists
   */
  public StreamController getStream(long streamID);

  /** Gets all streams.
   * 
   * @return all streams
   */
  public Collection<StreamController> getStreams();

  /** Removes the specified stream from this manager.
   * 
   * @param streamID the stream ID
   */
  public void removeStream(long streamID);

  /** Initialises this manager.
   * 
   * @throws StreamException StreamException
   */
  public void init() throws StreamException;
}
