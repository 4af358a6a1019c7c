/*
 * Integer setting that starts at -1, with a flag recording whether a user supplied it.
 */
package com.veldetia.eventlink.core.nodemanager.node;

class PingParameter
{
    public int value = -1;
    public boolean isDefinedByUser = false;
}
