/*
 * Lazily creates one shared Platform. The method is synchronized, so concurrent first calls build
 * only one instance.
 */
package com.dranevex.instrumentation.impl;

public final class SupportKitLoader {

    private static Platform instance = null;

    public static synchronized Platform getPlatform() {
        if (instance == null) {
            try {
                instance = new DefaultSupportKit("7.4.0.46");
            } catch (final NoClassDefFoundError err) {
                // Without the BlackBerry API this is a plain J2ME device.
                instance = EnvironmentHolder.getInstance();
            } catch (final Exception ex) {
                // Rewraps any other construction failure with only its message, so the original
                // type and stack trace are lost.
                throw new RuntimeException(ex.getMessage());
            }
            // Reached when the fallback also yields null.
            if (instance == null) {
                throw new RuntimeException("Unable to load PA SupportKit: " + "bb45");
            }
        }
        return instance;
    }

}
