/*
 * Typed long identifier built from decimal text or a primitive long; fromNullable returns null for
 * a null Long instead of throwing.
 */
package com.veldetia.eventlink.id;

public class StreamGroupId extends LongId {

  private static final long serialVersionUID = 1L;

  public StreamGroupId(final String value) {
    super(value);
  }
 
  public StreamGroupId(final long value) {
    super(Long.valueOf(value));
  }
 
  public static StreamGroupId fromNullable(final Long value) {
    return value != null ? new StreamGroupId(value.longValue()) : null;
  }

}
