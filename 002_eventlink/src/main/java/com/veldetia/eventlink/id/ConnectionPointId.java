/*
 * String-valued identifier whose two fromNullable overloads convert between raw strings and
 * identifiers in either direction, passing null through unchanged both ways.
 */
package com.veldetia.eventlink.id;

public class ConnectionPointId extends Id<String> {

  private static final long serialVersionUID = 1L;

  public ConnectionPointId(final String value) {
    super(value);
  }

  public static ConnectionPointId fromNullable(final String raw) {
    return raw != null ? new ConnectionPointId(raw) : null;
  }

  public static String fromNullable(final ConnectionPointId connPointId) {
    return connPointId != null ? connPointId.getValue() : null;
  }

}
