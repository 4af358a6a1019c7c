/*
 * Holds a single flag for starting a stream, telling whether nodes should be started; the
 * no-argument constructor leaves it false.
 */
package com.veldetia.eventlink.services.orders;

public class StartStreamParameters {

    private boolean startNodes;

    public StartStreamParameters() {
    }

    public StartStreamParameters(boolean startNodes) {
        this.startNodes = startNodes;
    }

    public boolean isStartNodes() {
        return startNodes;
    }

    public void setStartNodes(boolean startNodes) {
        this.startNodes = startNodes;
    }

}
