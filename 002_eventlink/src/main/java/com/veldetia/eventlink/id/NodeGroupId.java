/*
 * Typed long identifier constructed from decimal text or a primitive long, without a null-passing
 * factory.
 */
package com.veldetia.eventlink.id;

public class NodeGroupId extends LongId {

  private static final long serialVersionUID = 1L;

  public NodeGroupId(final String value) {
    super(value);
  }
 
  public NodeGroupId(final long value) {
    super(Long.valueOf(value));
  }
 
}
