/*
 * Exception carrying an ELMessage. NodeFlags and NodeType throw it when a flags code or a type
 * code fails validation.
 */
package com.veldetia.eventlink.core.common.node;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

public class NodeException extends ELException {

	private static final long serialVersionUID = 1000L;

	public NodeException(ELMessage msg) {
		super(msg);
	}
}
