/*
 * Exposes a Version so that VersionComparator can order objects by it.
 */
package com.veldetia.eventlink.common;

public interface Versioned {
    Version getVersion();
}
