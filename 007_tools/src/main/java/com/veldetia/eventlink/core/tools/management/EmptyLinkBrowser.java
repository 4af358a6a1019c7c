package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.Collections;
import java.util.List;

/**
 * This link browser never contains any link (it is always empty).
 */
public class EmptyLinkBrowser extends AbstractLinkBrowser {
	@Override
	public List<String> getData() throws ToolException {
		// The list is immutable, so callers must not add to it.
		return Collections.emptyList();
	}

	@Override
	public String getLinkName(int linkID) {
		// Always null, because this browser never has a link to name.
		return null;
	}
}
