/*
 * Holds four boolean node options (applicationCommit, schedulable, realtime, multiNe) and converts
 * them between a fixed-position character code, an XML attributes element and the booleans. In the
 * code form, positions 0 to 3 hold C, S, R and M, or a space when the option is unset. toDB writes
 * that layout padded to 16 characters, so parsing its output yields an equal object. The element
 * form writes one child per flag holding "true" or "false". create wraps the parsing constructor
 * for callers that want an IllegalArgumentException.
 */
package com.veldetia.eventlink.core.common.node;

import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Process Node Flags used by Runtime
 */
public class NodeFlags {

	// XML Tag constants
	private static final String MULTI_NE_TAG = "xml_node_param";
	private static final String REALTIME_TAG = "realtime";
	private static final String SCHEDULABLE_TAG = "schedulable";
	private static final String APP_COMMIT_TAG = "application_commit";

	// Flags string related constants
	private static final int FLAGS_LENGTH = 16;
	private static final char UNSET_FLAG = ' ';
	private static final char REALTIME_FLAG = 'R';
	private static final char SCHEDULABLE_FLAG = 'S';
	private static final char APP_COMMIT_FLAG = 'C';
	private static final char MULTI_NE_FLAG = 'M';
	private static final int APP_COMMIT_FLAG_IDX = 0;
	private static final int SCHEDULABLE_FLAG_IDX = 1;
	private static final int REALTIME_FLAG_IDX = 2;
	private static final int MULTI_NE_FLAG_IDX = 3;

	// Flag values
	private boolean applicationCommit;
	private boolean schedulable;
	private boolean realtime;
	private boolean multiNe;

	public NodeFlags() {
		this(false, false, false, false);
	}
	
	public NodeFlags(boolean applicationCommit, boolean schedulable, boolean realtime) {
		this(applicationCommit, schedulable, realtime, false);
	}
	
	public NodeFlags(boolean applicationCommit, boolean schedulable, boolean realtime, boolean multiNe) {
		this.applicationCommit = applicationCommit;
		this.schedulable = schedulable;
		this.realtime = realtime;
		this.multiNe = multiNe;
	}

	public NodeFlags(String flags) throws NodeException {
		// Only over-long input is rejected here. Shorter codes are accepted and missing positions
		// count as unset, so "CS" sets applicationCommit and schedulable and leaves the others
		// false.
		if (flags.length() > FLAGS_LENGTH) {
			throw new NodeException(new ELMessage("COMMON97003", (flags.length() - 1) + "", flags));
		}
		applicationCommit = isCharAtPosition(flags, APP_COMMIT_FLAG, APP_COMMIT_FLAG_IDX);
		schedulable = isCharAtPosition(flags, SCHEDULABLE_FLAG, SCHEDULABLE_FLAG_IDX);
		realtime = isCharAtPosition(flags, REALTIME_FLAG, REALTIME_FLAG_IDX);
		multiNe = isCharAtPosition(flags, MULTI_NE_FLAG, MULTI_NE_FLAG_IDX);
	}

	public NodeFlags(Element attributesElement) {
		// Only the exact text "true" sets a flag. Any other value, or null, leaves it false.
		applicationCommit = "true".equals(DomOperations.getValueOfElement(APP_COMMIT_TAG, attributesElement));
		schedulable = "true".equals(DomOperations.getValueOfElement(SCHEDULABLE_TAG, attributesElement));
		realtime = "true".equals(DomOperations.getValueOfElement(REALTIME_TAG, attributesElement));
		multiNe = "true".equals(DomOperations.getValueOfElement(MULTI_NE_TAG, attributesElement));
	}

	public boolean applicationCommit() {
		return applicationCommit;
	}

	public boolean isSchedulable() {
		return schedulable;
	}

	public boolean isRealtime() {
		return realtime;
	}

	public boolean isMultiNe() {
		return multiNe;
	}

	/**
	 * A position past the end of the string counts as unset. At the position, the expected letter
	 * means set and a space means unset. Any other character, for example 'X' at position 0,
	 * throws with that position.
	 */
	private boolean isCharAtPosition(String flags, char expected, int position) throws NodeException {
		if (flags.length() <= position) {
			return false;
		}
		char flagChar = flags.charAt(position);
		if (flagChar == expected) {
			return true;
		} else if (flagChar == UNSET_FLAG) {
			return false;
		} else {
			throw new NodeException(new ELMessage("COMMON97003", position + "", flags));
		}
	}

	public String toDB() {
		char[] flags = new char[FLAGS_LENGTH];
		// Starts from all spaces so the unused tail stays blank. For example, realtime alone gives
		// two spaces, then 'R', then thirteen spaces.
		Arrays.fill(flags, UNSET_FLAG);
		flags[REALTIME_FLAG_IDX] = realtime ? REALTIME_FLAG : UNSET_FLAG;
		flags[APP_COMMIT_FLAG_IDX] = applicationCommit ? APP_COMMIT_FLAG : UNSET_FLAG;
		flags[SCHEDULABLE_FLAG_IDX] = schedulable ? SCHEDULABLE_FLAG : UNSET_FLAG;
		flags[MULTI_NE_FLAG_IDX] = multiNe ? MULTI_NE_FLAG : UNSET_FLAG;
		return new String(flags);
	}

	@Override
	public String toString() {
		return toDB();
	}

	public Element toDoc(Document document) {
		Element element = document.createElement("attributes");
		DomOperations.setValueOfNewElement(APP_COMMIT_TAG, applicationCommit + "", element, document);
		DomOperations.setValueOfNewElement(SCHEDULABLE_TAG, schedulable + "", element, document);
		DomOperations.setValueOfNewElement(REALTIME_TAG, realtime + "", element, document);
		DomOperations.setValueOfNewElement(MULTI_NE_TAG, multiNe + "", element, document);
		return element;
	}

	/**
	 * Turns a parse failure into IllegalArgumentException so callers need not handle
	 * NodeException. The message includes the rejected string.
	 */
	public static NodeFlags create(String flags) {
		try {
			return new NodeFlags(flags);
		} catch (NodeException e) {
			throw new IllegalArgumentException("Invalid flags string: '" + flags + "'", e);
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (applicationCommit ? 1231 : 1237);
		result = prime * result + (multiNe ? 1231 : 1237);
		result = prime * result + (realtime ? 1231 : 1237);
		result = prime * result + (schedulable ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NodeFlags other = (NodeFlags) obj;
		if (applicationCommit != other.applicationCommit)
			return false;
		if (multiNe != other.multiNe)
			return false;
		if (realtime != other.realtime)
			return false;
		if (schedulable != other.schedulable)
			return false;
		return true;
	}
}
