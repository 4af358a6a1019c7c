/*
 * Lists the visual categories a node can be shown as, and maps node types onto them by constant
 * name.
 */
package com.veldetia.eventlink.core.tools.dto;

import com.veldetia.eventlink.common.NodeTypes;

public enum NodeVisualType {
    COLLECTOR, FRONT_INTERFACE, INTERMEDIATE, DECODER, BUSINESS_LOGIC, BLT, AGGREGATOR, ENCODER, DISTRIBUTOR, BACK_INTERFACE, STANDALONE;

    /**
     * INTERFACE maps to FRONT_INTERFACE, and any other type resolves to the constant with the same
     * name. valueOf throws IllegalArgumentException when no such constant exists, and a null type
     * throws NullPointerException.
     */
    public static NodeVisualType getByNodeType(NodeTypes.NodeType type) {

        if (type == NodeTypes.NodeType.INTERFACE) { // interfaces are mapped to FRONT_INTERFACE

            return FRONT_INTERFACE;
        }
        return valueOf(type.name());
    }
}
