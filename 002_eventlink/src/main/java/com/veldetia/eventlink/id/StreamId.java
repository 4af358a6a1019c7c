/*
 * Typed long identifier built from decimal text or a primitive long; fromNullable maps a null Long
 * to null.
 */
package com.veldetia.eventlink.id;

public class StreamId extends LongId {

  private static final long serialVersionUID = 1L;

  public StreamId(final String value) {
    super(value);
  }
 
  public StreamId(final long value) {
    super(Long.valueOf(value));
  }
 
  public static StreamId fromNullable(final Long value) {
    return value != null ? new StreamId(value.longValue()) : null;
  }

}
