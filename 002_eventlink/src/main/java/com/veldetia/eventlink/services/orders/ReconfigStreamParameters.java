/*
 * Holds three flags for reconfiguring a stream: flush, force and whether to skip starting nodes.
 * All default to false. The two-argument constructor leaves doNotStartNodes false, so only the
 * three-argument constructor or setDoNotStartNodes can turn it on.
 */
package com.veldetia.eventlink.services.orders;

public class ReconfigStreamParameters {

    private boolean flush;
    private boolean force;
    private boolean doNotStartNodes;

    public ReconfigStreamParameters() {
    }

    public ReconfigStreamParameters(boolean flush, boolean force) {
        this.flush = flush;
        this.force = force;
    }

    public ReconfigStreamParameters(boolean flush, boolean force, boolean doNotStartNodes) {
        this.flush = flush;
        this.force = force;
        this.doNotStartNodes = doNotStartNodes;
    }

    public boolean isFlush() {
        return flush;
    }

    public boolean isForce() {
        return force;
    }

    public void setFlush(boolean flush) {
        this.flush = flush;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isDoNotStartNodes() {
        return doNotStartNodes;
    }

    public void setDoNotStartNodes(boolean doNotStartNodes) {
        this.doNotStartNodes = doNotStartNodes;
    }

}
