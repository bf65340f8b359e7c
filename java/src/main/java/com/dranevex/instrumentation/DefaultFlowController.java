package com.dranevex.instrumentation;

import java.util.Date;

/**
 * Sends at a fixed interval, drops nothing and always transmits; stored batches never expire.
 */
public final class DefaultFlowController implements FlowController {
    private final int interval;

    /**
     * @param interval the time between sends in milliseconds.
     */
    public DefaultFlowController(int interval) {
        this.interval = interval;
    }

    public int control(int messageCount, long fullnessTime) {
        return interval;
    }

    public int messagesToDrop(int messageCount) {
        return 0;
    }

    public boolean okToTransmit() {
        return true;
    }

    public void onSend(boolean ok) {
    }

    public boolean hasBatchExpired(Date timestamp, int sequentialFailures) {
        return false;
    }
}
