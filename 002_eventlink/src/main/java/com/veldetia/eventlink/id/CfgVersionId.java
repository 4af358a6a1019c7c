/*
 * Typed long identifier built from decimal text or a primitive long; fromNullable returns null for
 * a null Long instead of throwing.
 */
package com.veldetia.eventlink.id;

public class CfgVersionId extends LongId {

  private static final long serialVersionUID = 1L;

  public CfgVersionId(final String value) {
    super(value);
  }
 
  public CfgVersionId(final long value) {
    super(Long.valueOf(value));
  }

  public static CfgVersionId fromNullable(final Long value) {
    return value != null ? new CfgVersionId(value.longValue()) : null;
  }

}
