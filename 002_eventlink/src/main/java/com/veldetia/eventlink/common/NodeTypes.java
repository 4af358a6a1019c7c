/*
 * Represents the set of roles a node plays, backed by an EnumSet. The set converts to and from a
 * fixed 16-character string in which each role owns one position, holding either that role's
 * letter or a space. An instance can be built from that string, from explicit roles, from an
 * existing set, or from JSON booleans through create. The is* predicates and
 * canHaveInput/canHaveOutput query the set, and merge unions several instances. Equality and
 * hashing depend only on the set.
 */
package com.veldetia.eventlink.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeTypes {

	/**
	 * Each role has a fixed slot in the 16-character form and a letter written there. Letters
	 * repeat across roles, for example DECODER and DISTRIBUTOR both use 'D', so a letter means
	 * something only at its own position.
	 */
	public enum NodeType {

		COLLECTOR(0, 'C'), 
		DECODER(1, 'D'), 
		BUSINESS_LOGIC(2, 'B'), 
		ENCODER(3, 'E'), 
		DISTRIBUTOR(4, 'D'), 
		BLT(5, 'B'), 
		INTERMEDIATE(6, 'I'), 
		STANDALONE(7, 'S'), 
		INTERFACE(8, 'I'), 
		
		/**
		 * Slots 9 to 13 belong to no role. The parser never inspects them, so any character there
		 * is accepted, and they are written back as spaces.
		 */
		SENDER(14, 's'), 
		RECEIVER(15, 'r');

		private final char code;
		private final int position;

		private NodeType(int position, char code) {
			this.code = code;
			this.position = position;
		}

		public char getCode() {
			return code;
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * These constants are shared single-role instances; no method in this class modifies a set
	 * after construction.
	 */
	public static final NodeTypes BUSINESS_LOGIC = new NodeTypes(
			NodeType.BUSINESS_LOGIC);

	public static final NodeTypes COLLECTOR = new NodeTypes(NodeType.COLLECTOR);
	public static final NodeTypes DISTRIBUTOR = new NodeTypes(
			NodeType.DISTRIBUTOR);
	public static final NodeTypes NONE = new NodeTypes(
			EnumSet.noneOf(NodeType.class));

	/**
	 * Left null by the protected no-argument constructor; equals and hashCode handle that case.
	 */
	private EnumSet<NodeType> nodeTypes;

	protected NodeTypes() {
	}

	/**
	 * Null is rejected here with the same message as the char-array constructor, before
	 * toCharArray is reached.
	 */
	public NodeTypes(String types) {
		this(notNull(types,
				"Node types must be an array of 16 chars, was null.")
				.toCharArray());
	}

	public NodeTypes(char[] types) {
		if (types == null) {
			throw new IllegalArgumentException(
					"Node types must be an array of 16 chars, was null.");
		}
		// Example: "C  E" padded with spaces to 16 characters yields {COLLECTOR, ENCODER}, because
		// slot 0 holds 'C' and slot 3 holds 'E'. An 'X' at slot 0 throws, because slot 0 accepts
		// only 'C' or a space.
		if (types.length != 16) {
			throw new IllegalArgumentException(String.format(
					"Node types must be an array of 16 chars, was '%s'.",
					new String(types)));
		}
		nodeTypes = EnumSet.noneOf(NodeType.class);
		for (NodeType t : NodeType.values()) {
			if (types[t.getPosition()] == t.getCode()) {
				nodeTypes.add(t);
			} else if (types[t.getPosition()] != ' ') {
				throw new IllegalArgumentException(
						String.format(
								"Invalid node type code '%s' at position %s. Expected '%s' or ' '",
								types[t.getPosition()], t.getPosition(),
								t.getCode()));
			}
		}
	}

	/**
	 * EnumSet.of drops duplicates, so repeating a type has no effect.
	 */
	public NodeTypes(NodeType type, NodeType... otherTypes) {
		nodeTypes = EnumSet.of(type, otherTypes);
	}

	/**
	 * Stores the given set without copying it, so later changes the caller makes to that set
	 * appear in this instance.
	 */
	public NodeTypes(EnumSet<NodeType> nodeTypes) {
		this.nodeTypes = nodeTypes;
	}

	public String toCanonicalString() {
		return new String(toCanonicalChars());
	}

	public char[] toCanonicalChars() {
		// The reverse of the char-array constructor: unused slots stay spaces, so the result is
		// always 16 characters long and parses back to an equal set.
		char[] canonicalChars = new char[16];
		Arrays.fill(canonicalChars, ' ');
		for (NodeType t : NodeType.values()) {
			if (nodeTypes.contains(t)) {
				canonicalChars[t.getPosition()] = t.getCode();
			}
		}
		return canonicalChars;
	}

	/**
	 * @return true if this is not a collector or an interface collector, and
	 *         not a standalone
	 */
	public boolean canHaveInput() {
		// Example: a plain collector gives false, a collector that is also an interface gives
		// true, and any standalone gives false whatever its other roles.
		return (!isCollector() || isInterface()) && !isStandalone();
	}

	/**
	 * @return true if this is not a standalone
	 */
	public boolean canHaveOutput() {
		return !isStandalone();
	}

	public boolean isBlt() {
		return hasType(NodeType.BLT);
	}

	public boolean isBusinessLogic() {
		return hasType(NodeType.BUSINESS_LOGIC);
	}

	public boolean isCollector() {
		return hasType(NodeType.COLLECTOR);
	}

	public boolean isDecoder() {
		return hasType(NodeType.DECODER);
	}

	public boolean isDistributor() {
		return hasType(NodeType.DISTRIBUTOR);
	}

	public boolean isEncoder() {
		return hasType(NodeType.ENCODER);
	}

	public boolean isInterface() {
		return hasType(NodeType.INTERFACE);
	}

	public boolean isIntermediate() {
		return hasType(NodeType.INTERMEDIATE);
	}

	public boolean isStandalone() {
		return hasType(NodeType.STANDALONE);
	}

	public boolean hasType(NodeType type) {
		return nodeTypes.contains(type);
	}

    public Set<NodeType> toSet() {
        // Returns a copy, so callers cannot change this instance; EnumSet.copyOf accepts an empty
        // EnumSet.
        return EnumSet.copyOf(nodeTypes);
    }
	
	/**
	 * Names come out in enum declaration order, because EnumSet iterates in that order.
	 */
	public List<String> getTypeIds(){
		ArrayList<String> typeIds = new ArrayList<String>();
		for(Iterator<NodeType> i = nodeTypes.iterator(); i.hasNext(); ) {
			typeIds.add(i.next().name());
		}
		return typeIds;
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((nodeTypes == null) ? 0 : nodeTypes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// NodeTypes even when the roles match.
		if (getClass() != obj.getClass())
			return false;
		NodeTypes other = (NodeTypes) obj;
		if (nodeTypes == null) {
			if (other.nodeTypes != null)
				return false;
		} else if (!nodeTypes.equals(other.nodeTypes))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "[" + nodeTypes + "]";
	}

	/**
	 * Merge multi NodeTypes to single composite NodeType as disjunction of
	 * passed parameters
	 */
	public static NodeTypes merge(NodeTypes... types) {
		// Roles are first collected in a HashSet. The empty case is handled separately because
		// EnumSet.copyOf throws on an empty collection that is not an EnumSet. Example:
		// merge(COLLECTOR, DISTRIBUTOR) yields {COLLECTOR, DISTRIBUTOR}, and a call with no
		// arguments yields an empty set.
		Set<NodeType> nodeTypes = new HashSet<NodeType>();
		for (NodeTypes type : types) {
			for (NodeType nodeType : type.nodeTypes) {
				nodeTypes.add(nodeType);
			}
		}

		if (nodeTypes.isEmpty()) {
			return new NodeTypes(EnumSet.noneOf(NodeType.class));
		}

		return new NodeTypes(EnumSet.copyOf(nodeTypes));
	}

	/**
	 * For JSON deserialization
	 */
	@JsonCreator
	public static NodeTypes create(@JsonProperty("blt") boolean isBlt,
			@JsonProperty("businessLogic") boolean isBusinessLogic,
			@JsonProperty("collector") boolean isCollector,
			@JsonProperty("decoder") boolean isDecoder,
			@JsonProperty("distributor") boolean isDistributor,
			@JsonProperty("encoder") boolean isEncoder,
			@JsonProperty("interface") boolean isInterface,
			@JsonProperty("intermediate") boolean isIntermediate,
			@JsonProperty("standalone") boolean isStandalone,
			@JsonProperty("typeIds") List<String> typeIds) {

		// Each true flag adds its role. SENDER and RECEIVER have no property here, so this factory
		// never produces them.
		EnumSet<NodeType> types = EnumSet.noneOf(NodeType.class);
		if (isBlt) {
			types.add(NodeType.BLT);
		}
		if (isBusinessLogic) {
			types.add(NodeType.BUSINESS_LOGIC);
		}
		if (isCollector) {
			types.add(NodeType.COLLECTOR);
		}
		if (isDecoder) {
			types.add(NodeType.DECODER);
		}
		if (isDistributor) {
			types.add(NodeType.DISTRIBUTOR);
		}
		if (isEncoder) {
			types.add(NodeType.ENCODER);
		}
		if (isInterface) {
			types.add(NodeType.INTERFACE);
		}
		if (isIntermediate) {
			types.add(NodeType.INTERMEDIATE);
		}
		if (isStandalone) {
			types.add(NodeType.STANDALONE);
		}

		return new NodeTypes(types);
	}

	/**
	 * Returns the value unchanged, or throws IllegalArgumentException with the given message when
	 * the value is null.
	 */
	private static <T> T notNull(T value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
		return value;
	}

}
