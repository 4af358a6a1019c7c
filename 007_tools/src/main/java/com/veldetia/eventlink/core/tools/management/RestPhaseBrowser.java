/*
 * Turns a given list of order phases into fixed-width text lines, one per phase, showing host,
 * type, status and target name.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.services.orders.OrderPhaseDto;

import java.util.ArrayList;
import java.util.List;

public class RestPhaseBrowser extends AbstractPhaseBrowser{
	
	private List<OrderPhaseDto> phases;
	
	public RestPhaseBrowser(List<OrderPhaseDto> phases){
		this.phases = phases;
	}

	@Override
	public List<String> getData() throws ToolException {
		List<String> lines = new ArrayList<String>();
		String args[];
		
		for (OrderPhaseDto orderPhase : phases){
			// Null status and target name become empty strings; host and type are passed as they
			// are.
			args =  new String[]{orderPhase.getHost(), orderPhase.getType(), orderPhase.getStatus()==null ? "" : orderPhase.getStatus(),
					orderPhase.getTargetName()==null ? "" : orderPhase.getTargetName()};
			String line = "";
			// If formatting fails, an empty line is still added, so the line count always equals
			// the phase count.
			try {
				line = StringUtil.printf("%->25s %->10s %->10s %->27s", args);
			} catch (InvalidFormatException e) {
			}
			lines.add(line);
		}
		return lines;
	}

}
