package com.veldetia.eventlink.id;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * Base of the typed ids: wraps one value and compares by class and value. JSON carries the bare
 * value; the subclasses' single-argument constructors read it back.
 */
public abstract class Id<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final T value;

  protected Id(final T value) {
    this.value = value;
  }

  @JsonValue
  public T getValue() {
    return value;
  }

  /**
   * Unwraps an id that may be null, giving null for null.
   */
  public static <T> T nullableValue(final Id<T> id) {
    return id != null ? id.getValue() : null;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // Exact class match, so a StreamId and a NodeId of the same value are never equal.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final Object other = ((Id<?>) obj).value;
    return value == null ? other == null : value.equals(other);
  }

  @Override
  public int hashCode() {
    // Consistent with equals; ids of different classes may share a hash, which only costs a map
    // collision.
    return value == null ? 0 : value.hashCode();
  }

  /**
   * The bare value, as the tools print ids in their messages.
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }

}
