/*
 * Lists the node display types and maps a NodeTypes.NodeType onto one of them.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.common.NodeTypes;

public enum NodeVisualType {
    COLLECTOR, FRONT_INTERFACE, INTERMEDIATE, DECODER, BUSINESS_LOGIC, BLT, AGGREGATOR, ENCODER, DISTRIBUTOR,
    BACK_INTERFACE, STANDALONE;

    /**
     * INTERFACE becomes FRONT_INTERFACE; every other type is looked up by its identical constant
     * name. valueOf throws IllegalArgumentException when no constant has that name, and a null
     * type throws NullPointerException at type.name().
     */
    public static NodeVisualType getByNodeType(NodeTypes.NodeType type) {
        if (type == NodeTypes.NodeType.INTERFACE) {
            return FRONT_INTERFACE;
        } else {
            return valueOf(type.name());
        }
    }
}
