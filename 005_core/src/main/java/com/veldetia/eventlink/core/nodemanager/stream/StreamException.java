package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/** StreamException. */
public class StreamException extends ELException {

  /** serialVersionUID */
  private static final long serialVersionUID = 1000;

  /** Constructs an exception with msg filled in.
   * 
   * @param msg the message. */
  public StreamException(ELMessage msg) {
    // Wraps a stream-level failure with a structured ELMessage, not a plain string.
    super(msg);
  }

}
