/*
 * Pairs an inner set of cipher parameters, kept by reference, with a private copy of an IV byte
 * range. The two-argument form copies the whole array, and a bad range makes arraycopy throw.
 */
package com.dranevex.instrumentation.impl;

public class ParametersWithIV implements CipherParameters {
    private byte[] data;
    private CipherParameters inner;

    public ParametersWithIV(CipherParameters inner, byte[] data) {
        this(inner, data, 0, data.length);
    }

    public ParametersWithIV(CipherParameters inner, byte[] data, int start, int length) {
        this.data = new byte[length];
        this.inner = inner;
        System.arraycopy(data, start, this.data, 0, length);
    }

    public byte[] getData() {
        return data;
    }

    public CipherParameters getInner() {
        return inner;
    }
}
