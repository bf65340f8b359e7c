/*
 * Hashes strings with one MessageDigest per instance, named by a string-table entry. If that
 * algorithm is unavailable, the error is logged and hash returns the raw text bytes.
 */
package com.dranevex.instrumentation.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageHasher {
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final String algorithm;

    static {
        algorithm = StringTable.toString("", 39);
    }

    private final MessageDigest digest;

    public MessageHasher() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            PlatformFactory.getInstance().getLogger().error(e.toString());
        }
        this.digest = digest;
    }

    /**
     * Null or empty text returns one shared empty array. The lock keeps reset, update and digest
     * together because MessageDigest is not thread-safe.
     */
    public byte[] hash(String text) {
        if (text == null || text.length() == 0) {
            return EMPTY_BYTES;
        }
        byte[] data = text.getBytes();
        if (digest == null) {
            return data;
        }
        synchronized (digest) {
            digest.reset();
            digest.update(data, 0, data.length);
            return digest.digest();
        }
    }
}
