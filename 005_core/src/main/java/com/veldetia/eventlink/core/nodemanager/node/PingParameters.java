/*
 * Groups hop limit and response count settings, each a fresh PingParameter per instance.
 */
package com.veldetia.eventlink.core.nodemanager.node;

class PingParameters
{
    public PingParameter hoplimit = new PingParameter();
    public PingParameter responseCount = new PingParameter();
}
