/*
 * Typed long identifier built from decimal text or a primitive long; fromNullable maps a null Long
 * to null.
 */
package com.veldetia.eventlink.id;

public class OrderId extends LongId {

  private static final long serialVersionUID = 1L;

  public OrderId(final String value) {
    super(value);
  }
 
  public OrderId(final long value) {
    super(Long.valueOf(value));
  }
 
  public static OrderId fromNullable(final Long raw) {
    return raw != null ? new OrderId(raw.longValue()) : null;
  }
  
}
