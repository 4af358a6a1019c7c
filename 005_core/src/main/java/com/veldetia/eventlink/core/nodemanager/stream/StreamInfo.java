package com.veldetia.eventlink.core.nodemanager.stream;

/** Holds data for a stream.
 * 
 *  */
public class StreamInfo {

  private long streamID;
  private long streamVersionID;
  private int version;
  private String name;

  /**
   * Version and name stay 0 and null until their setters run.
   */
  public StreamInfo(long streamID, long streamVersionID) {
    this.streamID = streamID;
    this.streamVersionID = streamVersionID;
  }
  
  /**Sets the version id.
   * 
   * @param streamVersionID the stream version id. */
  public void setStreamVersionID(int streamVersionID) {
    this.streamVersionID = streamVersionID;
  }
  
  /**Sets the version.
   * 
   * @param streamVersion the stream version. */
  public void setStreamVersion(int streamVersion) {
    this.version = streamVersion;
  }
  

  /** Sets the name.
   * 
   * @param name the name. */
  public void setStreamName(String name) {
    this.name = name;
  }

  /** Gets the stream id.
   * 
   * @return the id. */
  public long getStreamID() {
    return streamID;
  }
  
  /** Gets the name.
   * 
   * @return the name. */
  public String getStreamName() {
    return name;
  }

  /** Gets the version.
   * 
   * @return the version. */
  public int getStreamVersion() {
    return version;
  }

  /** Gets the version id.
   * 
   * @return the version. */
  public long getStreamVersionID() {
    return streamVersionID;
  }

  /**
   * Appends one line per field to sb, each prefixed by ind. The all flag is not used.
   */
  public void toString(boolean all, StringBuffer sb, String ind) {
    sb.append(ind + "Stream name: " + name + "\n");
    sb.append(ind + "Stream ID: " + streamID + "\n");
    sb.append(ind + "Stream version ID: " + streamVersionID + "\n");
    sb.append(ind + "Stream version: " + version + "\n");
  }
}
