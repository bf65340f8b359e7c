package com.dranevex.instrumentation;

/**
 * Identifies the binary that reports an event: its id, name and version, and its timestamp
 * (0 when not known).
 */
public final class BinaryInfo {
    public final String id;
    public final String name;
    public final String version;
    public final long timestamp;

    public BinaryInfo(String id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.timestamp = 0L;
    }
}
