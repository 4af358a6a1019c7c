/*
 * Base for identifiers holding a Long; the String constructor parses decimal text, so "42" yields
 * 42.
 */
package com.veldetia.eventlink.id;

public class LongId extends Id<Long> {
  
  private static final long serialVersionUID = -647942637207554805L;

  public LongId(final String value) {
    this(Long.valueOf(Long.parseLong(notNull(value))));
  }
 
  public LongId(final Long value) {
    super(value);
  }
 
  /**
   * Turns a null string into an IllegalArgumentException with a clear message; non-numeric text
   * still fails in Long.parseLong with NumberFormatException.
   */
  private static String notNull(final String value) {
    if (value == null) {
      throw new IllegalArgumentException("ID cannot be NULL");
    }
    return value;
  }

 }
