package com.dranevex.instrumentation;

import java.util.Date;

/**
 * Decides how often the sender sends, how many queued messages it drops, whether it may transmit
 * after failures, and when a stored batch has expired.
 */
public interface FlowController {
    /** The wait in ms before the next send, given the queued message count and the time taken. */
    int control(int messageCount, long fullnessTime);

    int messagesToDrop(int messageCount);

    boolean okToTransmit();

    void onSend(boolean ok);

    boolean hasBatchExpired(Date timestamp, int sequentialFailures);
}
