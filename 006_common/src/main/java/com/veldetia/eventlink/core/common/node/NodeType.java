/*
 * Describes a node's roles as eleven booleans and converts them between a 16-character code, an
 * XML type element and the booleans. Each role has a fixed position in the code, with a space
 * meaning absent. Positions 9 to 13 are always spaces, and lower-case s and r sit at positions 14
 * and 15 for sender and receiver. The string constructor validates every position, so the stored
 * type equals what toDB would produce. isProcessNode, toString and equals all read that stored
 * string.
 */
package com.veldetia.eventlink.core.common.node;

import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NodeType {

	/**
	 * Sixteen spaces, the code with no role set. The default constructor stores it and
	 * isProcessNode tests against it.
	 */
	private static final String EMPTY = "                ";
	private String type;
	protected boolean collector;
	protected boolean decoder;
	protected boolean businessLogic;
	protected boolean encoder;
	protected boolean distributor;
	protected boolean blt;
	protected boolean intermediate;
	protected boolean standalone;
	protected boolean iface = false;
	protected boolean receiver;
	protected boolean sender;

	public NodeType() {
		type = EMPTY;
	}

	public NodeType(String type) throws NodeException {
		this.type = type;
		// The length must be exactly 16, so later charAt calls in parseType stay in range. A null
		// argument throws NullPointerException on length().
		if (this.type.length() != 16) {
			throw new NodeException(new ELMessage("COMMON97002", type));
		}
		collector = parseType(type, 0, 'C');
		decoder = parseType(type, 1, 'D');
		businessLogic = parseType(type, 2, 'B');
		encoder = parseType(type, 3, 'E');
		distributor = parseType(type, 4, 'D');
		blt = parseType(type, 5, 'B');
		intermediate = parseType(type, 6, 'I');
		standalone = parseType(type, 7, 'S');
		iface = parseType(type, 8, 'I');
		// index 9-13 must be unset
		parseType(type, 9, ' '); 
		parseType(type, 10, ' '); 
		parseType(type, 11, ' '); 
		parseType(type, 12, ' ');
		parseType(type, 13, ' ');
		sender = parseType(type, 14, 's');
		receiver = parseType(type, 15, 'r');
	}

	/**
	 * This form leaves sender and receiver false, and builds type from the flags with toDB.
	 */
	public NodeType(Element element) {
		collector = DomOperations.getValueOfElement("collector", element).equals("true");
		decoder = DomOperations.getValueOfElement("decoder", element).equals("true");
		businessLogic = DomOperations.getValueOfElement("businesslogic", element).equals("true");
		encoder = DomOperations.getValueOfElement("encoder", element).equals("true");
		distributor = DomOperations.getValueOfElement("distributor", element).equals("true");
		standalone = DomOperations.getValueOfElement("standalone", element).equals("true");
		intermediate = DomOperations.getValueOfElement("intermediate", element).equals("true");
		blt = DomOperations.getValueOfElement("blt", element).equals("true");

		// The interface child is optional. When it is absent, iface keeps its initializer value
		// false, while the other eight tags are read unconditionally.
		if (DomOperations.getElement("interface", element) != null) {
			iface = DomOperations.getValueOfElement("interface", element).equals("true");
		}
		type = toDB();
	}

	public boolean isProcessNode() {
		// Returns true for any code with at least one role set, including a transport-only code
		// such as sender alone. It compares the stored string, not the flags.
		return !type.equals(EMPTY);
	}

	public boolean isCollector() {
		return collector;
	}

	public boolean isDecoder() {
		return decoder;
	}

	public boolean isBusinessLogic() {
		return businessLogic;
	}

	public boolean isEncoder() {
		return encoder;
	}

	public boolean isDistributor() {
		return distributor;
	}

	public boolean isBlt() {
		return blt;
	}

	public boolean isIntermediate() {
		return intermediate;
	}

	public boolean isStandalone() {
		return standalone;
	}
	
	public boolean isInterface() {
		return iface;
	}

	public boolean isReceiver() {
		return receiver;
	}

	public boolean isSender() {
		return sender;
	}

	public boolean isTransport() {
		return sender || receiver;
	}

	private boolean parseType(String type, int position, char expected) throws NodeException {
		char typeChar = type.charAt(position);
		if (typeChar == expected) {
			return true;
		} else if (typeChar == ' ') {
			return false;
		} else {
			throw new NodeException(new ELMessage("COMMON97000", position + "", type));
		}
	}

	public String toDB() {
		// Mirrors the constructor's layout position for position. For example, collector and
		// encoder give "C  E" followed by twelve spaces.
		StringBuffer buffer = new StringBuffer();
		buffer.append(collector ? 'C' : ' ');
		buffer.append(decoder ? 'D' : ' ');
		buffer.append(businessLogic ? 'B' : ' ');
		buffer.append(encoder ? 'E' : ' ');
		buffer.append(distributor ? 'D' : ' ');
		buffer.append(blt ? 'B' : ' ');
		buffer.append(intermediate ? 'I' : ' ');
		buffer.append(standalone ? 'S' : ' ');
		buffer.append(iface ? 'I' : ' ');
		buffer.append(' ');
		buffer.append(' ');
		buffer.append(' ');
		buffer.append(' ');
		buffer.append(' ');
		buffer.append(sender ? 's' : ' ');
		buffer.append(receiver ? 'r' : ' ');
		return buffer.toString();
	}

	public Element toDoc(Document document) {
		Element element = document.createElement("type");
		DomOperations.setValueOfNewElement("collector", "" + collector, element, document);
		DomOperations.setValueOfNewElement("intermediate", "" + intermediate, element, document);
		DomOperations.setValueOfNewElement("decoder", "" + decoder, element, document);
		DomOperations.setValueOfNewElement("businesslogic", "" + businessLogic, element, document);
		DomOperations.setValueOfNewElement("blt", "" + blt, element, document);
		DomOperations.setValueOfNewElement("encoder", "" + encoder, element, document);
		DomOperations.setValueOfNewElement("distributor", "" + distributor, element, document);
		DomOperations.setValueOfNewElement("standalone", "" + standalone, element, document);
		DomOperations.setValueOfNewElement("interface", "" + iface, element, document);
		return element;
	}

	@Override
	public String toString() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument gives false. instanceof lets a subclass instance compare equal to a base
		// instance with the same string and flags.
		if (!(o instanceof NodeType)) {
			return false;
		}
		NodeType other = (NodeType) o;
		if (!other.type.equals(type)) {
			return false;
		}
		if (other.collector != collector) {
			return false;
		}
		if (other.decoder != decoder) {
			return false;
		}
		if (other.businessLogic != businessLogic) {
			return false;
		}
		if (other.encoder != encoder) {
			return false;
		}
		if (other.distributor != distributor) {
			return false;
		}
		if (other.blt != blt) {
			return false;
		}
		if (other.intermediate != intermediate) {
			return false;
		}
		if (other.standalone != standalone) {
			return false;
		}
		if (other.iface != iface) {
			return false;
		}
		if (other.receiver != receiver) {
			return false;
		}
		if (other.sender != sender) {
			return false;
		}
		return true;
	}

}
