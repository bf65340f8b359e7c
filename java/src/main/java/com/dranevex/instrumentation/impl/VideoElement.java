/*
 * Writes the platform's display adapter, fetched once at construction, as one XML element. Its
 * name, colour-count and memory attributes appear only when non-empty or positive.
 */
package com.dranevex.instrumentation.impl;

final class VideoElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 108);
    private static final String nameKey = StringDecoder.toString("", 54);
    private static final String colorsKey = StringDecoder.toString("", 7);
    private static final String memoryKey = StringDecoder.toString("", 39);

    private final VideoInfo video;

    VideoElement() {
        super();
        video = XmlElement.platform.getVideoInfo();
    }

    /**
     * An adapter with no positive colour count or memory counts as no video, whatever its name;
     * writeAttributes reads video without a null check.
     */
    boolean hasVideo() {
        if (video == null) return false;
        else return (video.colors > 0L || video.memory > 0L);
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        writeStringAttrIfSet(buf, nameKey, video.name);
        writeLongAttrIfPositive(buf, colorsKey, video.colors);
        // Memory goes out in whole megabytes: 268435456 bytes becomes 256, and anything under 1 MB
        // becomes 0 and is left out.
        writeLongAttrIfPositive(buf, memoryKey, toMegabytes(video.memory));
    }
}
