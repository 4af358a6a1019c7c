package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

/** Factory to create stream controllers.
 */
@ExcludeObfuscate
public abstract class StreamFactory {

  /** Gets a stream controller for a given stream ID.
   * 
   * @param streamID the stream ID
   * @param streamVersionID the stream version ID
   * @param newStream true if a new stream is created, false if an existing stream is loaded
   * @return a stream controller
   * @throws StreamException StreamException
   */
  public StreamController getStreamController(long streamID, long streamVersionID, boolean newStream) 
      throws StreamException {
    // The controller is returned only after init succeeds. If init throws, the caller gets no
    // controller.
    StreamControllerImpl stream = createStreamController();
    stream.setStreamID(streamID);
    stream.setStreamVersionID(streamVersionID);
    stream.init(newStream);
    return stream;
  }

  /** Creates a stream controller implementation.
   * 
   * @return a stream controller
   */
  @ExcludeObfuscate
  protected abstract StreamControllerImpl createStreamController();
}
