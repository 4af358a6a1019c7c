/*
 * Sets up the column header for link listings, using the same "%->5s %->70s" layout as the link
 * rows built by DbLinkBrowser and RestLinkBrowser.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.common.AbstractBrowser;

public abstract class AbstractLinkBrowser extends AbstractBrowser implements LinkBrowser {
	/**---------------------------------------------------
	// Constructor
	//---------------------------------------------------*/
	public AbstractLinkBrowser() {
		// Stays the title if printf throws InvalidFormatException.
		title = new String();		
		String id = "ID";
		String name = "Link name";		

		String[] args = {id, name};
		try {
			title = StringUtil.printf("%->5s %->70s", args);
		}
		catch (InvalidFormatException e) {}
	}
}
