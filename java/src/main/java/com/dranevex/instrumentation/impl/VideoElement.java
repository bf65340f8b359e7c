package com.dranevex.instrumentation.impl;

final class VideoElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 108);
    private static final String attrName1 = StringDecoder.toString("", 54);
    private static final String attrName2 = StringDecoder.toString("", 7);
    private static final String attrName3 = StringDecoder.toString("", 39);

    private final VideoInfo video;

    VideoElement() {
        super();
        video = XmlElement.platform.getVideoInfo();
    }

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
        writeStringAttrIfSet(buf, attrName1, video.name);
        writeLongAttrIfPositive(buf, attrName2, video.colors);
        writeLongAttrIfPositive(buf, attrName3, toMegabytes(video.memory));
    }
}
