/*
 * Typed long identifier with a null-passing factory for Long input and a toString that yields only
 * the number.
 */
package com.veldetia.eventlink.id;

public class NodeId extends LongId {
  
  private static final long serialVersionUID = 1L;

  public NodeId(final String value) {
    super(value);
  }

  public NodeId(final long value) {
    super(Long.valueOf(value));
  }
 
  public static NodeId fromNullable(final Long raw) {
    return raw != null ? new NodeId(raw.longValue()) : null;
  }

  /**
   * Prints only the bare decimal value, so an id of 42 prints as "42".
   */
  @Override
  public String toString() {
    return Long.toString(getValue().longValue());
  }
  
}
