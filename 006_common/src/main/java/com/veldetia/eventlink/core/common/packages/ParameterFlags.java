/*
 * Holds the four boolean flags of a parameter: mandatory, installation-specific, environment and
 * hidden. They are read from a fixed four-character code or from an XML attributes element, and
 * written back in the same two forms.
 */
package com.veldetia.eventlink.core.common.packages;

import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParameterFlags {
	private boolean mandatory;
	private boolean instSpecific;
	private boolean environment;
	private boolean hidden;

	/**
	 * flags needs at least four characters. Each position holds either its own letter (M, I, E, H)
	 * or a space, e.g. "M  H" means mandatory and hidden.
	 */
	public ParameterFlags(String flags) throws PackageException {
		mandatory = parseFlags(flags, 0, 'M');
		instSpecific = parseFlags(flags, 1, 'I');
		environment = parseFlags(flags, 2, 'E');
		hidden = parseFlags(flags, 3, 'H');
	}

    public ParameterFlags(Element element) {
        // Child text must be exactly "true", so "TRUE" or a missing value counts as false.
        mandatory = DomOperations.getValueOfElement("mandatory", element).equals("true");
        instSpecific = DomOperations.getValueOfElement("installation_specific", element).equals("true");
        environment = DomOperations.getValueOfElement("environment", element).equals("true");
        hidden = DomOperations.getValueOfElement("hidden", element).equals("true");
    }
	
	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isInstSpecific() {
		return instSpecific;	
	}

	public boolean isEnvironment() {
		return environment;	
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Any character other than the expected letter or a space throws COMMON97000 with the position
	 * and the whole string.
	 */
	private boolean parseFlags(String flags, int idx, char expected) throws PackageException {
		char c = flags.charAt(idx);
		if (c == expected) {
			return true;	
		} else if (c == ' ') {
			return false;
		}
		
		throw new PackageException(new ELMessage("COMMON97000", idx + "", flags));
	}
	
	/**
	 * This is the reverse of the string constructor, e.g. mandatory plus environment gives "M E ".
	 */
	public String toDB() {
        return 
        	(mandatory ? "M" : " ") +
        	(instSpecific ? "I" : " ") +
        	(environment ? "E" : " ") +
        	(hidden ? "H" : " ");
	}
	
	public Element toDoc(Document doc) {
		Element elem = doc.createElement("attributes");
		
        DomOperations.setValueOfNewElement("mandatory", "" + mandatory, elem, doc);
		DomOperations.setValueOfNewElement("installation_specific", "" + instSpecific, elem, doc);
		DomOperations.setValueOfNewElement("environment", "" + environment, elem, doc);
		DomOperations.setValueOfNewElement("hidden", "" + hidden, elem, doc);
		
		return elem; 
	}

	public String toString() {
       return 
        	(mandatory ? "M" : " ") +
        	(instSpecific ? "I" : " ") +
        	(environment ? "E" : " ") +
        	(hidden ? "H" : " ");	
	}
}
