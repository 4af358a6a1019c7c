package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.services.streams.Link;
import com.veldetia.eventlink.services.streams.LinkedNode;

import java.util.ArrayList;
import java.util.List;

public class RestLinkBrowser extends AbstractLinkBrowser {
	private LinkedNode node;

	/**
	 * Create a new RestLinkBrowser for the given {@link LinkedNode}. Disabled output
	 * links of the node are not listed by {@link #getData()}.
	 * 
	 * @param node					node whose output links are browsed
	 */
	public RestLinkBrowser(LinkedNode node) {
		this.node = node;
	}

	@Override
	public List<String> getData() throws ToolException {
		List<String> lines = new ArrayList<String>();
		
		List<Link> outputLinks = node.getOutputLinks();
				
		for (Link link : outputLinks) {
			// Disabled links are skipped, but numbering keeps each link's position in the full
			// list so getLinkName stays aligned.
			if (link.isDisabled())
				continue;		
					
			String[] args = {
					Integer.toString(outputLinks.indexOf(link) + 1),
					link.getName()
					};
			
			String line = StringUtil.printf("%->5s %->70s", args);
			
			lines.add(line);					
		}
		
		return lines;
	}
	
	@Override
	public String getLinkName(int linkID) {
		List<Link> outputLinks = node.getOutputLinks();
		
		// Disabled links still resolve by number here even though getData hides them.
		if (linkID > 0 && linkID <= outputLinks.size())
			return outputLinks.get(linkID - 1).getName();
		
		return null;
	}
}
