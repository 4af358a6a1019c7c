package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.core.tools.services.DbHostService;

/**
 * Class for host data handling if stream is configured in database. Fills <code>AbstractHostBrowser</code> with package
 * host names.
 * 
 * 
 */
public class DbHostBrowser extends AbstractHostBrowser {

	/**
	 * Constructor. Obtains data from <code>DbHostService</code> data service and prepares it for displaying.
	 * 
	 * @param service
	 *            - Data service to load actual host data from DB or other source.
	 */
	public DbHostBrowser(DbHostService service) {
		// All host data handling is inherited; this class only passes the service to
		// AbstractHostBrowser.
		super(service);
	}

}
