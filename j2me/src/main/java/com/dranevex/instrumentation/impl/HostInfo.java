/*
 * Immutable holder for the host details returned by Platform.getHostInfo.
 */
package com.dranevex.instrumentation.impl;

/**
 * The host: its name, address, locale and the runtime's language and version.
 */
public final class HostInfo {
    public final String name;
    public final String ipAddress;
    public final String locale;
    public final String sourceLanguage;
    public final String sourceLanguageVersion;

    /**
     * Each argument is stored unchanged in the public final field of the same name, with no
     * checks, so any of them may be null.
     */
    public HostInfo(final String name, final String ipAddress, final String locale, final String sourceLanguage, final String sourceLanguageVersion) {
        this.name = name;
        this.ipAddress = ipAddress;
        this.locale = locale;
        this.sourceLanguage = sourceLanguage;
        this.sourceLanguageVersion = sourceLanguageVersion;
    }
}
