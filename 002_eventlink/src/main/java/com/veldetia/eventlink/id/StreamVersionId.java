/*
 * Typed long identifier built from decimal text or a primitive long; fromNullable returns null for
 * a null Long instead of constructing one.
 */
package com.veldetia.eventlink.id;

public class StreamVersionId extends LongId {

  private static final long serialVersionUID = 1L;

  public StreamVersionId(final String value) {
    super(value);
  }
 
  public StreamVersionId(final long value) {
    super(Long.valueOf(value));
  }

  public static StreamVersionId fromNullable(final Long value) {
    return value != null ? new StreamVersionId(value.longValue()) : null;
  }
  
}
