/*
 * Host browser built on a RestHostService, which it passes to AbstractHostBrowser without adding
 * anything else.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.core.tools.services.RestHostService;

public class RestHostBrowser extends AbstractHostBrowser {

	public RestHostBrowser(RestHostService hostService) {
		super(hostService);
	}
}
