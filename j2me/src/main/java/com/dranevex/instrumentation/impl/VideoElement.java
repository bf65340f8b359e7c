/*
 * Writes a "video" element from the platform's video information, which is read once, at
 * construction.
 */
package com.dranevex.instrumentation.impl;

final class VideoElement extends XmlElement {

    private static final String VIDEO_TAG;
    private static final String NAME_KEY;
    private static final String COLORS_KEY;
    private static final String MEMORY_KEY;

    static {
        VIDEO_TAG  = "video";
        NAME_KEY   = "name";
        COLORS_KEY = "colors";
        MEMORY_KEY = "memory";
    }

    private final VideoInfo videoInfo;

    VideoElement() {
        videoInfo = supportKit.getVideoInfo();
    }

    /**
     * Callers check this before adding the element. It is false when the info is null, or when
     * both colors and memory are zero or less.
     */
    boolean hasVideoInfo() {
        return (videoInfo != null && (videoInfo.colors > 0L || videoInfo.memory > 0L));
    }

    public void writeBody(final StringBuffer buffer) {
        writeElement(buffer, VIDEO_TAG);
    }

    protected void writeContent(final StringBuffer buffer) {
        writeOptionalAttribute(buffer, NAME_KEY,   videoInfo.name);
        writeOptionalAttribute(buffer, COLORS_KEY, videoInfo.colors);
        // Memory is converted to whole megabytes, so anything under 1 MiB becomes 0 and the
        // attribute is omitted.
        writeOptionalAttribute(buffer, MEMORY_KEY, toMegabytes(videoInfo.memory));
    }
}
