/*
 * Typed long identifier built from decimal text or a primitive long; fromNullable returns null for
 * a null Long instead of throwing.
 */
package com.veldetia.eventlink.id;

public class AppVersionId extends LongId {
  
  private static final long serialVersionUID = 1L;

  public AppVersionId(final String value) {
    super(value);
  }

  public AppVersionId(final long value) {
    super(Long.valueOf(value));
  }

  public static AppVersionId fromNullable(final Long value) {
    return value != null ? new AppVersionId(value.longValue()) : null;
  }
  
}
