/*
 * Checks CryptoUtil.transform against the JCE's AES/CBC/PKCS5Padding, using a fixed 32-byte key
 * and 16-byte IV. It also checks that a corrupted cipher text is refused and that truncate keeps a
 * prefix.
 */
package com.dranevex.instrumentation.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoUtilTest {
    /**
     * A 32-byte key makes the JCE reference AES-256, and both fill patterns are fixed, so every
     * run encrypts the same way.
     */
    private final byte[] key = new byte[32];
    private final byte[] iv = new byte[16];

    public CryptoUtilTest() {
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (i * 7 + 1);
        }
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) (0xA0 + i);
        }
    }

    @Test
    public void transformIsCbcWithPkcs7Padding() throws Exception {
        // The 45 bytes of text pad to 48: three blocks, the last ending in three padding bytes of
        // value 3.
        byte[] plain = "a message of more than one sixteen-byte block".getBytes("UTF-8");
        byte[] encrypted = CryptoUtil.transform(true, key, iv, plain);
        assertEquals(48, encrypted.length);
        // The first cipher block must differ from the plain text, so the data really was
        // encrypted.
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 16), Arrays.copyOf(encrypted, 16)));
        assertArrayEquals(plain, CryptoUtil.transform(false, key, iv, encrypted));

        Cipher reference = Cipher.getInstance("AES/CBC/PKCS5Padding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The output must match the JCE byte for byte. With AES, the JCE's PKCS5Padding pads to
        // 16-byte blocks, the same as PKCS #7.
        assertArrayEquals(reference.doFinal(plain), encrypted);
        // A whole block of input gets a whole block of padding.
        assertEquals(32, CryptoUtil.transform(true, key, iv, new byte[16]).length);
    }

    @Test
    public void corruptedCipherTextIsRefused() throws Exception {
        // "short" is 5 bytes, so it fills one block with 11 padding bytes. Changing that block's
        // last cipher byte changes the whole decrypted block, and the padding check fails.
        byte[] encrypted = CryptoUtil.transform(true, key, iv, "short".getBytes("UTF-8"));
        encrypted[encrypted.length - 1] ^= 0x5A;
        try {
            CryptoUtil.transform(false, key, iv, encrypted);
            fail("bad padding accepted");
        } catch (GeneralSecurityException expected) {
            // InvalidCipherTextException from the padding check, wrapped
        }
        // truncate keeps the first n bytes.
        assertArrayEquals(new byte[] {1, 2}, CryptoUtil.truncate(new byte[] {1, 2, 3}, 2));
    }
}
