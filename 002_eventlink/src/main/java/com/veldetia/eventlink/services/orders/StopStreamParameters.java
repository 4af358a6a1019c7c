/*
 * Holds how a stream is stopped and whether its collectors are stopped too. The one-argument
 * constructor leaves stopCollectors false.
 */
package com.veldetia.eventlink.services.orders;

public class StopStreamParameters {
    private StopMode stopType;
    private boolean stopCollectors;

    protected StopStreamParameters() {
    }

    public StopStreamParameters(StopMode stopType) {
        this(stopType, false);
    }

    public StopStreamParameters(StopMode stopType, boolean stopCollectors) {
        this.stopType = stopType;
        this.stopCollectors = stopCollectors;
    }

    /**
     * Unknown mode text leaves stopType null rather than failing, so callers should check
     * getStopType; null text throws inside StopMode.parseMode.
     */
    public StopStreamParameters(String stopType, boolean stopCollectors) {
        this.stopType = StopMode.parseMode(stopType);
        this.stopCollectors = stopCollectors;

    }

    public StopMode getStopType() {
        return stopType;
    }

    public boolean isStopCollectors() {
        return stopCollectors;
    }

}
