/*
 * Resolves the ORIPrior handler for a request's prior name from a name-to-handler map that
 * setPriors replaces as a whole. An unknown name raises ORIException with NODEMANAGER09005 instead
 * of returning null.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.HashMap;
import java.util.Map;

@ExcludeObfuscate
public class ORIPriorMapping {
	private Map<String, ORIPrior> priors = new HashMap<String, ORIPrior>();
	
	@ExcludeObfuscate
	public void setPriors(Map<String, ORIPrior> priors) {
		this.priors = priors;
	}

	public ORIPrior getPrior(String name) throws ORIException
	{
		// The lookup uses the exact prior string parsed from the URL path.
		ORIPrior prior = priors.get(name);
		if (prior == null) {
			throw new ORIException(new ELMessage("NODEMANAGER09005", name));
		}
		return prior;
	}
}
