/*
 * Browser for orders that builds its own column title and opens a PhaseBrowser listing the phases
 * of a chosen order.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.tools.common.Browser;
import com.veldetia.eventlink.id.OrderId;

public interface OrderBrowser extends Browser {
	/**---------------------------------------------------
	// Methods
	//---------------------------------------------------*/
	PhaseBrowser getPhaseBrowser(OrderId orderId);
	String generateTitle();
}
