/*
 * Sends each log level to Android Logcat under the tag given at construction. Debug messages go
 * out at verbose level through Log.v.
 */
package com.dranevex.instrumentation.impl;

import android.util.Log;

final class LogcatLogger implements Logger {
    private final String tag;

    LogcatLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Log.v(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }
}
