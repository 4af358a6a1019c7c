/*
 * Typed long identifier built from decimal text or a primitive long; fromNullable returns null for
 * a null Long rather than throwing an exception.
 */
package com.veldetia.eventlink.id;

public class StreamGroupMembershipId extends LongId {

  private static final long serialVersionUID = 1L;

  public StreamGroupMembershipId(final String value) {
    super(value);
  }
 
  public StreamGroupMembershipId(final long value) {
    super(Long.valueOf(value));
  }
 
  public static StreamGroupMembershipId fromNullable(final Long value) {
    return value != null ? new StreamGroupMembershipId(value.longValue()) : null;
  }

}
