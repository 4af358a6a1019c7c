/*
 * Typed long identifier from decimal text or a primitive long, whose toString prints only the
 * number.
 */
package com.veldetia.eventlink.id;

public class NodeVersionId extends LongId {
 
  private static final long serialVersionUID = 1L;

  public NodeVersionId(final String value) {
    super(value);
  }
 
  public NodeVersionId(final long value) {
    super(Long.valueOf(value));
  }

  @Override
  public String toString() {
    return Long.toString(getValue().longValue());
  }
  
}
