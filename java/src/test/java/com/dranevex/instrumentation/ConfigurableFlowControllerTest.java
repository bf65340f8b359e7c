/*
 * Pins the controller's numbers: the send interval for a queue length, how many messages to drop
 * past the drop point, when repeated failures block sending, and when a batch counts as expired.
 * Each test asserts in sequence on one fresh controller, so an expectation can depend on the calls
 * before it.
 */
package com.dranevex.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class ConfigurableFlowControllerTest {

    @Test
    public void intervalFollowsTheQueueLength() {
        ConfigurableFlowController controller = new ConfigurableFlowController();
        controller.setRange(2, 5);
        controller.setFlushPoint(8);
        controller.setIntervalStep(100);
        controller.setMaximumInterval(10200);
        // With range 2 to 5, step 100 and maximum 10200, lengths 0, 2 and 3 give the maximum, and
        // 1 and 5 give one step less. Reaching the flush point 8 drops the interval to 10.
        assertEquals(10100, controller.control(1, 0));
        assertEquals(10200, controller.control(0, 0));
        assertEquals(10200, controller.control(2, 0));
        assertEquals(10200, controller.control(3, 0));
        assertEquals(10100, controller.control(5, 0));
        assertEquals(10, controller.control(8, 0));
        // Asked right after the flush at 8, length 6 still gets 10.
        assertEquals(10, controller.control(6, 0));
    }

    @Test
    public void dropsDownToTheUpperBoundPastTheDropPoint() {
        ConfigurableFlowController controller = new ConfigurableFlowController();
        controller.setRange(2, 5);
        controller.setDropPoint(9);
        assertEquals(0, controller.messagesToDrop(8));
        // Past the drop point the queue is cut back to the upper bound, so 9 − 5 = 4 are dropped,
        // while 8 drops nothing.
        assertEquals(4, controller.messagesToDrop(9));
        // The drop point never falls below the upper bound.
        controller.setDropPoint(1);
        assertEquals(0, controller.messagesToDrop(4));
        // With the point lifted to 5, length 4 is below it and 6 drops 6 − 5 = 1.
        assertEquals(1, controller.messagesToDrop(6));
    }

    @Test
    public void sequentialFailuresBlockTransmissionUntilTheRetryTimeout() throws Exception {
        ConfigurableFlowController controller = new ConfigurableFlowController();
        controller.setMaximumSequentialFailure(2);
        controller.setRetryTimeout(50);
        // One failure is below the limit of 2. The second blocks sending until 50 ms have passed,
        // which the 80 ms sleep covers.
        controller.onSend(false);
        assertTrue(controller.okToTransmit());
        controller.onSend(false);
        assertFalse(controller.okToTransmit());
        Thread.sleep(80);
        assertTrue(controller.okToTransmit());
        controller.onSend(false);
        // A success after a failure leaves sending allowed.
        controller.onSend(true);
        assertTrue(controller.okToTransmit());

        controller.setRetryTimeout(0);
        controller.onSend(false);
        controller.onSend(false);
        assertFalse(controller.okToTransmit());
        // A limit of 0 lifts the block, even after two failures with no retry timeout.
        controller.setMaximumSequentialFailure(0);
        assertTrue(controller.okToTransmit());
    }

    @Test
    public void aBatchExpiresAfterItsTimeToLiveAndEnoughFailures() {
        ConfigurableFlowController controller = new ConfigurableFlowController();
        controller.setTimeToLive(60);
        controller.setMinimumFailureCount(3);
        Date old = new Date(System.currentTimeMillis() - 61000L);
        Date recent = new Date(System.currentTimeMillis() - 10000L);
        // Expiry needs both an age over 60 seconds (61 s here) and at least 3 failures. Two
        // failures or an age of 10 s are not enough, and a null date is not expired.
        assertTrue(controller.hasBatchExpired(old, 3));
        assertFalse(controller.hasBatchExpired(old, 2));
        assertFalse(controller.hasBatchExpired(recent, 5));
        assertFalse(controller.hasBatchExpired(null, 5));
    }
}
