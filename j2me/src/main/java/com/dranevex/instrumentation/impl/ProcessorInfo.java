/*
 * Immutable record of one processor, as returned in an array by Platform.getProcessors; CpuInfo
 * wraps each one and writes its fields as cpu attributes.
 */
package com.dranevex.instrumentation.impl;

/**
 * A processor: its name, maker, model, address width and current and maximum speed.
 */
public final class ProcessorInfo {
    public final String name;
    public final String manufacturer;
    public final String model;
    /**
     * CpuInfo omits a zero or negative addressWidth, speed or maxSpeed, and any null or empty
     * string field.
     */
    public final int addressWidth;
    public final long speed;
    public final long maxSpeed;

    public ProcessorInfo(final String name, final String manufacturer, final String model, final int addressWidth, final long speed, final long maxSpeed) {
        this.name = name;
        this.manufacturer = manufacturer;
        this.model = model;
        this.addressWidth = addressWidth;
        this.speed = speed;
        this.maxSpeed = maxSpeed;
    }
}
