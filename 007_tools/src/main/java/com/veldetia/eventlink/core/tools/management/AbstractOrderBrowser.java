package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.tools.common.AbstractBrowser;
import com.veldetia.eventlink.core.tools.misc.CustomHashMap;
import com.veldetia.eventlink.services.orders.OrderConstants.Status;

import java.util.List;

/**
 * Order browser, that specifies order statuses and provides
 * status management for the tools.
 */
public abstract class AbstractOrderBrowser extends AbstractBrowser implements OrderBrowser {
	/**
	 * Return the actual order status, based on all the order
	 * statuses related to its phases.
	 * <p>
	 * Current status-resolution logic:
	 * <ul>
	 * <li> if there is at least one failed phase, then the order is failed
	 * <li> if all phases are ignored, then the whole order is ignored
	 * <li> if all phases are completed or ignored, then the whole order is completed
	 * <li> if there is at least one aborted phase, then the order is aborted
	 * <li> if there is at least one "executing" phase, then the order is still executing
	 * <li> if there is at least one "not started" phase, then the order is still not started
	 * <li> if there both "executing" and "not started" phases, then the order is executing
	 * </ul>
	 * @param statuses				statuses of the order-related phases
	 * @return						the resolved order status, or an empty string
	 */	
	protected String getStatus(List<String> statuses) {
		// Maps status name to the number of phases having that status.
		CustomHashMap<String, Integer> map = new CustomHashMap<String, Integer>();
		
		// count phases
		for (String phase : statuses) {
			Status st = Status.parseStatus(phase);

			// Counts phases per status name; for example two COMPLETED and one FAILED give the map
			// {COMPLETED=2, FAILED=1}.
			map.put(st.name(), map.getWithDefault(st.name(), 0, true) + 1);
		}
		
		Integer failed = map.getWithDefault(Status.FAILED.name(), 0);
		Integer ignored = map.getWithDefault(Status.IGNORED.name(), 0);
		Integer completed = map.getWithDefault(Status.COMPLETED.name(), 0);
		Integer aborted = map.getWithDefault(Status.ABORTED.name(), 0);
		Integer executing = map.getWithDefault(Status.EXECUTING.name(), 0);
		Integer notstarted = map.getWithDefault(Status.NOTSTARTED.name(), 0);
		
		// Order of checks matters: any failed phase wins over everything, then all-ignored, then
		// completed-or-ignored, then aborted, executing and not started.
		if (failed > 0)
			return Status.FAILED.name();
		else
		if (ignored == statuses.size())
			return Status.IGNORED.name();
		else
		if (completed + ignored == statuses.size())
			return Status.COMPLETED.name();
		else
		if (aborted > 0)
			return Status.ABORTED.name();
		else
		if (executing > 0)
			return Status.EXECUTING.name();
		else
		if (notstarted > 0)
			return Status.NOTSTARTED.name();
		else
			return "";
	}		
}
