/*
 * Adapts java.util.logging.Logger to both logging interfaces. debug, error and warn map onto fine,
 * severe and warning, which pass straight to the JDK logger, so its levels and handlers decide
 * what appears.
 */
package com.dranevex.instrumentation.impl;

import java.util.logging.Logger;

/**
 * JdkLogger implementation that delegates to java.util.logging.Logger.
 */
final class DelegatingLogger extends Logger implements JdkLogger, com.dranevex.instrumentation.impl.Logger {

     DelegatingLogger(String name) {
        // The null resource bundle name means messages are logged as given.
        super(name, null);
    }

    @Override
    public void fine(String msg) {
        super.fine(msg);
    }

    @Override
    public void info(String msg) {
        super.info(msg);
    }

    @Override
    public void severe(String msg) {
        super.severe(msg);
    }

    @Override
    public void warning(String msg) {
        super.warning(msg);
    }

    public void debug(String msg) {
        fine(msg);
    }

    public void error(String msg) {
        severe(msg);
    }

    public void warn(String msg) {
        warning(msg);
    }
}
