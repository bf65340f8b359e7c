package com.dranevex.instrumentation.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringHasher {

	private static final String ALGORITHM = Base64Codec.valueOf("\n\f|",71);

	private static final byte[] EMPTY_BYTES = new byte[] {};

	private final MessageDigest digest;

	public StringHasher() {
		MessageDigest d = null;
		try {
			d = MessageDigest.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			PlatformFactory.getInstance().getLogger().error(e.toString());
		}
		digest = d;
	}

	/**
	 * Returns the hash of an input string. If the input is null or the empty string, a zero-length byte array is
	 * returned. If no MessageDigest was found to provide the hashing algorithm, a simple unhashed representation of
	 * the input string is returned.
	 *
	 * @param in the String to hash
	 * @return a byte array of the hashed result (or the unhashed bytes) of the input or a zero-length byte array if
	 * the input is null or empty.
	 */
	public byte[] hash(String in) {
		if (in == null || in.length() == 0) {
			return EMPTY_BYTES;
		}
		byte[] inBytes = in.getBytes();

		if (digest == null) {
			return inBytes;
		}

		synchronized (digest) {
			digest.reset();
			digest.update(inBytes, 0, inBytes.length);
			return digest.digest();
		}
	}
}
