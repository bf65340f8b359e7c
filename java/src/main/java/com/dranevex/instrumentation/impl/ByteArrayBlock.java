package com.dranevex.instrumentation.impl;

public class ByteArrayBlock implements CipherParameters {
    private byte[] data;

    public ByteArrayBlock(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteArrayBlock(byte[] data, int offset, int byteCount) {
        this.data = new byte[byteCount];
        System.arraycopy(data, offset, this.data, 0, byteCount);
    }

    public byte[] getData() {
        return data;
    }
}
