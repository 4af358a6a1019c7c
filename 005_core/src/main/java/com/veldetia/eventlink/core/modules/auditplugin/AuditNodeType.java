/*
 * Wraps a NodeType and forwards each role query (collector, decoder, business logic, encoder,
 * distributor, blt, intermediate, standalone) and toString to it, so an audit entry can carry a
 * node's type and compare it by value.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

import com.veldetia.eventlink.core.common.node.NodeType;

public class AuditNodeType {
	private NodeType type;

	/**
	 * The no-argument form wraps a newly built NodeType instead of null, so the forwarding queries
	 * do not fail on a missing type.
	 */
	public AuditNodeType() {
		type = new NodeType();
	}

	public AuditNodeType(NodeType type) {
		this.type = type;
	}

	public boolean isCollector() {
		return type.isCollector();
	}

	public boolean isDecoder() {
		return type.isDecoder();
	}

	public boolean isBusinessLogic() {
		return type.isBusinessLogic();
	}

	public boolean isEncoder() {
		return type.isEncoder();
	}

	public boolean isDistributor() {
		return type.isDistributor();
	}

	public boolean isBlt() {
		return type.isBlt();
	}

	public boolean isIntermediate() {
		return type.isIntermediate();
	}

	public boolean isStandalone() {
		return type.isStandalone();
	}

	@Override
	public String toString() {
		return type.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AuditNodeType))
			return (false);

		AuditNodeType a = (AuditNodeType) o;

		if (!a.type.equals(type))
			return (false);

		return (true);
	}
}
