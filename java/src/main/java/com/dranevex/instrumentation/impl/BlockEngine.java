/*
 * Adapts the JDK's AES cipher to the BlockCipher interface so chaining wrappers can drive it one
 * block at a time. init builds the cipher from a KeyParameter's bytes, and processBlock passes
 * each 16-byte block through it. init must run before processBlock, because the cipher field is
 * only set there.
 */
package com.dranevex.instrumentation.impl;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block cipher under CBCBlockCipher: 16-byte blocks, a 32-byte key, handed on to the JDK's
 * AES (one block at a time, no chaining or padding of its own).
 */
public final class BlockEngine implements BlockCipher {
    private static final int BLOCK_SIZE = 16;

    private Cipher cipher;

    public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {
        if (!(params instanceof KeyParameter)) {
            throw new IllegalArgumentException("key expected");
        }
        try {
            // ECB with no padding turns each update call into a plain single-block transform,
            // which leaves chaining and padding to the caller.
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(((KeyParameter) params).getData(), "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public String getAlgorithmName() {
        return "AES";
    }

    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * Always reads exactly BLOCK_SIZE bytes from inOff, whatever is left in the array, and returns
     * the count the cipher wrote.
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
            throws DataLengthException, IllegalStateException {
        try {
            return cipher.update(in, inOff, BLOCK_SIZE, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Nothing to clear: the cipher keeps no chaining state between blocks.
     */
    public void reset() {
    }
}
