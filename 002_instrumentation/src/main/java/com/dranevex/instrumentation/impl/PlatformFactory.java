package com.dranevex.instrumentation.impl;

public final class PlatformFactory {
    private static Platform instance;

    public static synchronized Platform getInstance() {
        if (instance == null) {
            try {
                instance = new DeviceInfoProvider(StringDecoder.toString("", 106));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (instance == null) {
                throw new RuntimeException(StringDecoder.toString("", 106));
            }
        }
        return instance;
    }
}
