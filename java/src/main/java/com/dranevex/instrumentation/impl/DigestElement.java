/*
 * Writes an XML element with one string attribute holding the platform identity converted by
 * toHex. The element takes its tag and attribute names from StringDecoder.
 */
package com.dranevex.instrumentation.impl;

final class DigestElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 109);
    private static final String identityKey = StringDecoder.toString("", 8);

    private final String digest;

    DigestElement() {
        super();
        // The identity is read and converted once, when the element is built, so every later write
        // emits that same value.
        digest = toHex(XmlElement.platform.getIdentity());
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        appendStringAttr(buf, identityKey, digest);
    }
}
