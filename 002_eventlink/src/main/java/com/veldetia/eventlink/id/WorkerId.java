/*
 * String-valued identifier whose fromNullable factory returns null for null input instead of
 * constructing one.
 */
package com.veldetia.eventlink.id;

public class WorkerId extends Id<String> {

  private static final long serialVersionUID = 1L;

  public WorkerId(final String value) {
    super(value);
  }

  public static WorkerId fromNullable(final String raw) {
    return raw != null ? new WorkerId(raw) : null;
  }

}
