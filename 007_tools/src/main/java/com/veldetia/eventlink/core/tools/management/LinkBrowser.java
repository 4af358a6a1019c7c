/*
 * Browser for a node's output links, whose implementations map a 1-based row number to the link
 * name.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.tools.common.Browser;

public interface LinkBrowser extends Browser {

	/**---------------------------------------------------
	// Methods
	//---------------------------------------------------*/
	String getLinkName(int linkID);
}
