/*
 * Lazily builds the one shared Platform, choosing the Android implementation when android.os.Build
 * can be read and the Java SE one otherwise. The method is synchronized, so concurrent first calls
 * create a single instance. Construction errors are rethrown as RuntimeException, and a null
 * result is rejected as well.
 */
package com.dranevex.instrumentation.impl;

public final class PlatformFactory {
    private static Platform instance;

    public static synchronized Platform getInstance() {
        if (instance == null) {
            try {
                instance = isAndroid() ? new DeviceInfoProvider(StringDecoder.toString("", 106))
                        : new JavaSePlatform(StringDecoder.toString("", 106));
            } catch (Exception e) {
                // The checked failure is wrapped so callers need no throws clause, and instance
                // stays null so a later call tries again.
                throw new RuntimeException(e);
            }
            if (instance == null) {
                throw new RuntimeException(StringDecoder.toString("", 106));
            }
        }
        return instance;
    }

    /**
     * Android's Build answers on Android; on a plain JVM it is absent or can't initialise.
     */
    private static boolean isAndroid() {
        try {
            return android.os.Build.VERSION.SDK_INT > 0;
        } catch (LinkageError e) {
            return false;
        }
    }
}
