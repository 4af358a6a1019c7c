/*
 * Sets up the column header for node listings, with ID, name, host and status columns in the
 * "%->5s %->38s %->20s %->9s" layout that RestNodeBrowser and the stream-ID branch of
 * DbNodeBrowser use for node rows.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.common.AbstractBrowser;

public abstract class AbstractNodeBrowser extends AbstractBrowser implements NodeBrowser {
	/**---------------------------------------------------
	// Constructor
	//---------------------------------------------------*/
	public AbstractNodeBrowser() {
		// Stays the title if the format is rejected.
		title = new String();		
		String id = "ID";
		String name = "Name";		
		String host = "Host";		
		String hostStatus = "Status";		

		String[] args = {id, name, host, hostStatus};
		try {
			title = StringUtil.printf("%->5s %->38s %->20s %->9s", args);
		}
		catch (InvalidFormatException e) {}
	}
}
