/*
 * Pairs a target node with the node a ping comes from, plus a loopback flag, all in public mutable
 * fields.
 */
package com.veldetia.eventlink.core.nodemanager.node;

class PingDestination
{
    public Node node, sourceNode;
    public boolean isLoopback;

    PingDestination(Node node, Node sourceNode, boolean isLoopback)
    {
        this.node = node;
        this.sourceNode = sourceNode;
        this.isLoopback = isLoopback;
    }
}
