/*
 * Holds key material as its own copy of a byte range, so later changes to the caller's array do
 * not reach it.
 */
package com.dranevex.instrumentation.impl;

public class KeyParameter implements CipherParameters {
    private byte[] data;

    public KeyParameter(byte[] data) {
        // Copies the whole array; null data throws at data.length.
        this(data, 0, data.length);
    }

    public KeyParameter(byte[] data, int offset, int byteCount) {
        this.data = new byte[byteCount];
        System.arraycopy(data, offset, this.data, 0, byteCount);
    }

    public byte[] getData() {
        return data;
    }
}
