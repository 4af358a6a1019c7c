/*
 * Typed long identifier constructed from decimal text or a primitive long, without a null-passing
 * factory.
 */
package com.veldetia.eventlink.id;

public class OrderPhaseId extends LongId {

  private static final long serialVersionUID = 1L;

  public OrderPhaseId(final String value) {
    super(value);
  }
 
  public OrderPhaseId(final long value) {
    super(Long.valueOf(value));
  }
 
}
