/*
 * Marker type for browsers that list one order's phases.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.tools.common.Browser;

public interface PhaseBrowser extends Browser {
}
