package com.dranevex.instrumentation.impl;

/**
 * Carries the hex-encoded device key as the user name.
 */
final class UserElement extends XmlElement {

    private static final String USER_TAG;
    private static final String NAME_KEY;
    private final String encodedName;

    static {
        USER_TAG = "user";
        NAME_KEY = "name";
    }

    /**
     * The key is read once; changing the omit-personal-information flag later does not affect this element.
     */
    UserElement() {
        encodedName = toHex(supportKit.getDeviceKey());
    }

    public void writeBody(final StringBuffer buffer) {
        writeElement(buffer, USER_TAG);
    }

    protected void writeContent(final StringBuffer buffer) {
        writeAttribute(buffer, NAME_KEY, encodedName);
    }

}
