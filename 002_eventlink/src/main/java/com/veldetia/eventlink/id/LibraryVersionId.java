/*
 * Typed long identifier with a null-passing single-value factory and a bulk converter from raw
 * Long values.
 */
package com.veldetia.eventlink.id;

import java.util.ArrayList;
import java.util.List;

public class LibraryVersionId extends LongId {

  public LibraryVersionId(final String value) {
    super(value);
  }

  public LibraryVersionId(final long value) {
    super(Long.valueOf(value));
  }
 
  public static LibraryVersionId fromNullable(final Long value) {
    return value != null ? new LibraryVersionId(value.longValue()) : null;
  }
  
  /**
   * Null elements are dropped rather than mapped, so the returned list can be shorter than the
   * input; a null iterable throws NullPointerException in the loop.
   */
  public static List<LibraryVersionId> fromRawValues(final Iterable<Long> values) {
    final List<LibraryVersionId> libIds = new ArrayList<>();
    for (final Long id : values) {
      if (id != null) {
        libIds.add(new LibraryVersionId(id.longValue()));
      }
    }
    return libIds;
  }

}
