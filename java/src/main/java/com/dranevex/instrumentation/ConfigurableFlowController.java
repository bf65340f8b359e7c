/*
 * Adapts a send interval and a drop count to how many messages are queued, and stops sending for a
 * while after repeated failed sends. control() and messagesToDrop() take the current message
 * count. okToTransmit() and onSend() share the failure counter and blockedUntil, so each send
 * result should be passed to onSend() before the next okToTransmit() check. None of the state is
 * synchronized.
 */
package com.dranevex.instrumentation;

import com.dranevex.instrumentation.impl.Base64Codec;

import java.util.Date;

public final class ConfigurableFlowController implements FlowController {
    
    private int       upperBound;  // messageCount at or above => interval shrinks by intervalStep
    private int       lowerBound;  // messageCount at or below => interval grows by intervalStep
    private int       flushPoint;  // messageCount => next interval is 10 ms
    /**
     * setRange() keeps flushPoint and dropPoint at or above upperBound, so a drop always keeps at
     * most upperBound messages.
     */
    private int       dropPoint; // messageCount => messageCount - upperBound messages will be dropped
    private int       intervalStep;
    private int       maximumInterval;
    private int       interval;
    private int       maximumSequentialFailure;
    private int       sequentialFailures;
    private long      retryTimeout;
    private long      blockedUntil;
    /**
     * Seconds, since hasBatchExpired() multiplies it by 1000 before comparing it with the clock in
     * milliseconds; the default 259200 is 72 hours.
     */
    private long      timeToLive;
    private int       minimumFailureCount;
    
    /**
     * Constructor sets defaults.
     */
    public ConfigurableFlowController() {
        // Called first so that the flush and drop points set next are clamped against the final
        // upperBound.
        setRange(32, 128);
        setFlushPoint(192);
        setDropPoint(288);
        setMaximumInterval(30000);
        setIntervalStep(50);
        setMaximumSequentialFailure(10);
        setRetryTimeout(60000);
        interval = 10000;
        blockedUntil = -1;
        setTimeToLive(259200);
        setMinimumFailureCount(150);
    }   
    
    /**
     * Not thread safe.
     */
    public int control(int messageCount, long fullnessTime) {
        int newInterval;

        // Flush is checked first, and the lower bound before the upper one, so when both bounds
        // are equal a count at that value grows the interval.
        if (messageCount >= flushPoint) {
            newInterval = 10;
        } else if (messageCount <= lowerBound) {
            // With the defaults, a count of 20 turns an interval of 10000 into 10050, up to at
            // most maximumInterval; a count of 150 would give 9950, never below 10.
            newInterval = Math.min(interval + intervalStep, maximumInterval);
        } else if (messageCount >= upperBound) {
            newInterval = Math.max(interval - intervalStep, 10);
        } else {
            // Leave interval alone
            newInterval = interval;
        }
        
        interval = newInterval;
        
        return newInterval;
    }
    
   /**
     * Not thread safe.
     */
    public int messagesToDrop(int messageCount) {
        // With the defaults, 300 queued messages reach dropPoint 288, so 300 - 128 = 172 are
        // dropped.
        return (messageCount >= dropPoint? messageCount - upperBound : 0);
    }   
    
    @Override
    public String toString() {
        return (super.toString()
                + Base64Codec.valueOf("", 57) + this.interval
                + Base64Codec.valueOf("", 25) + this.intervalStep
                + Base64Codec.valueOf("", 100) + this.maximumInterval
                + Base64Codec.valueOf("", 42) + this.lowerBound
                + Base64Codec.valueOf("", 17) + this.upperBound
                + Base64Codec.valueOf("", 85) + this.flushPoint
                + Base64Codec.valueOf("", 27) + this.dropPoint
                + "");
    }

    public void setMaximumInterval(int value) {
        maximumInterval = Math.max(10, value);
    }

    public void setIntervalStep(int value) {
        intervalStep = Math.max(50, value);
    }

    public void setRange(int lower, int upper) {
        lowerBound = Math.max(lower, 0);
        // upperBound is at least 1 and never below lowerBound; the flush and drop points are then
        // clamped again against it.
        upperBound = Math.max(Math.max(upper, 1), lowerBound);
        setFlushPoint(flushPoint);
        setDropPoint(dropPoint);
    }

    public void setDropPoint(int value) {
        dropPoint = Math.max(upperBound, value);
    }

    public void setFlushPoint(int value) {
        flushPoint = Math.max(upperBound, value);
    }

    public void setMaximumSequentialFailure(int value) {
        maximumSequentialFailure = Math.max(0, value);
    }

    public void setRetryTimeout(long timeout) {
        this.retryTimeout = timeout;
    }

    public boolean okToTransmit() {
        // A maximum of 0 turns blocking off, so sending is always allowed.
        if (this.sequentialFailures < maximumSequentialFailure || maximumSequentialFailure <= 0) {
            return true;
        }
        
        return (this.blockedUntil <= System.currentTimeMillis());
    }

    public void onSend(boolean ok) {
        if (ok) {
            this.sequentialFailures = 0;
            this.blockedUntil = -1L;
        } else {
            this.sequentialFailures++;
            // The block starts when the failure count reaches the maximum and is renewed on each
            // later failure; a retryTimeout of 0 or less blocks until a successful onSend().
            if (this.sequentialFailures >= maximumSequentialFailure && maximumSequentialFailure > 0) {
                if (this.retryTimeout > 0) {
                    this.blockedUntil = System.currentTimeMillis() + this.retryTimeout;
                } else {
                    this.blockedUntil = Long.MAX_VALUE;
                }
            }
        }
    }

    public void setTimeToLive(long value) {
        this.timeToLive = Math.max(0L, value);
    }

    public void setMinimumFailureCount(int value) {
        this.minimumFailureCount = Math.max(0, value);
    }
    
    public boolean hasBatchExpired(Date timestamp, int sequentialFailures) {
        // Both conditions must hold: enough consecutive failures and a timestamp at least
        // timeToLive seconds old; a null timestamp never expires.
        if (sequentialFailures >= this.minimumFailureCount 
         && timestamp != null 
         && timestamp.getTime() + this.timeToLive * 1000L <= System.currentTimeMillis()) {
            return true;
        }
        
        return false;
    }
    

}
