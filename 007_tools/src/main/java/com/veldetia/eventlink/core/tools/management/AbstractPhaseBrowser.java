/*
 * Sets up the column header for phase listings: host, type, status and target name, in the "%->25s
 * %->10s %->10s %->27s" layout that DbPhaseBrowser uses for each phase row, where the last column
 * holds the phase's info2 value.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.common.AbstractBrowser;

public abstract class AbstractPhaseBrowser extends AbstractBrowser implements PhaseBrowser {
	/**---------------------------------------------------
	// Constructor
	//---------------------------------------------------*/
	public AbstractPhaseBrowser() {
		title = "";		
		String host = "Host";		
		String type = "Type";		
		String status = "Status";		
		String targetName = "Target name";		

		String[] args = {host, type, status, targetName};
		try {
			title = StringUtil.printf("%->25s %->10s %->10s %->27s", args);
		}
		catch (InvalidFormatException e) {}
	}
}
