package com.dranevex.instrumentation.impl;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CryptoUtil {
	
	private static final String digestAlgorithm      = BitLevel.valueOf("", 10);
	private static final String signatureAlgorithm   = BitLevel.valueOf("", 113);
	private static final String certificateType      = BitLevel.valueOf("", 28);
	private static final String randomAlgorithm      = BitLevel.valueOf("", 7);
	
	/**
	 * Lazily created random number generator.
	 */
	private static SecureRandom random;
	
	/**
	 * Transforms a block of data using a padded CBC block cipher.
	 * @param encrypting <code>true</code> if the cipher will encrypt, otherwise
	 *   <code>false</code> (if it will decrypt).
	 * @param cipherKey The cipher key.
	 * @param iv The cipher initialization vector.
	 * @param input The input to the cipher.
	 * @return The output of the cipher.
	 * @throws GeneralSecurityException if the cipher could not be created or
	 *   executed.
	 */
	public static byte[] transform(boolean encrypting, byte[] cipherKey, byte[] iv, byte[] input)
		throws GeneralSecurityException
	{
		try {
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlockEngine()), new PKCS7Padding());
			cipher.init(encrypting, new ParametersWithIV(new KeyParameter(cipherKey), iv));
			byte[] result = new byte[cipher.getOutputSize(input.length)];
			int chunkLen = cipher.processBytes(input, 0, input.length, result, 0);
			chunkLen += cipher.doFinal(result, chunkLen);
			return truncate(result, chunkLen);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw (GeneralSecurityException) new GeneralSecurityException().initCause(e);
		}
	}

	/**
	 * Hashes a block of plaintext repetitively.
	 * @param plainText The input to hash.
	 * @param hashCycles The number of times to compute the latest checksum.
	 * @return The hashed checksum.
	 * @throws GeneralSecurityException if a compliant hash algorithm is not
	 *   available.
	 */
	public static byte[] hashRepeatedly(byte[] plainText, int hashCycles)
		throws GeneralSecurityException
	{
		MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
		for (int i = 0; i < hashCycles; ++i) {
			md.reset();
			plainText = md.digest(plainText);
		}
		return plainText;
	}
	
	/**
	 * Verifies a cryptographic signature using the default algorithm.
	 * @param signatureKey The signature key.
	 * @param plainText The text over which the signature is valid.
	 * @param signature The signature.
	 * @return The result of the signature match.
	 * @throws GeneralSecurityException If the signature couldn't be verified.
	 */
	public static boolean verifySignature(PublicKey signatureKey, byte[] plainText, byte[] signature)
		throws GeneralSecurityException
	{
		Signature sig = Signature.getInstance(signatureAlgorithm);
		sig.initVerify(signatureKey);
		sig.update(plainText);
		return sig.verify(signature);
	}
	
	/**
	 * Verifies a cryptographic signature using the signature algorithm named in
	 * the signature's X.509 certificate.
	 * @param certificateText The X.509 certificate containing the algorithm name
	 *   and signature public key.
	 * @param plainText The text over which the signature is valid.
	 * @param signature The signature.
	 * @return The result of the signature match.
	 * @throws GeneralSecurityException If the signing key couldn't be created, if
	 *   no provider supports a Signature implementation for that certificate's
	 *   signature format.
	 */
	public static boolean verifyCertificateSignature(byte[] certificateText, byte[] plainText, byte[] signature)
		throws GeneralSecurityException
	{
		CertificateFactory cf = CertificateFactory.getInstance(certificateType);
		X509Certificate cert = (X509Certificate) cf.generateCertificate(
			new ByteArrayInputStream(certificateText));
		Signature sig = Signature.getInstance(cert.getSigAlgName());
		sig.initVerify(cert);
		sig.update(plainText);
		return sig.verify(signature);
	}

	/**
	 * Truncates an array to a certain size, if necessary.
	 * @param original The original array.
	 * @param newSize The new, truncated size.
	 * @return Returns the new, truncated array, or the old array if they are the
	 *   same size.
	 * @throws RuntimeException if original.length < newSize.
	 */
	public static byte[] truncate(byte[] original, int newSize) {
		int originalSize = original.length;
		if (originalSize < newSize) {
			throw new RuntimeException(newSize + BitLevel.valueOf("", 51) + originalSize);
		} else if (originalSize == newSize) {
			return original;
		}
		byte[] truncated = new byte[newSize];
		System.arraycopy(original, 0, truncated, 0, newSize);
		return truncated;
	}
	
	/**
	 * Lazy creation and retrieval of the random number generator.
	 * @return The random number generator.
	 */
	private static SecureRandom getRandom() {
		if (random == null) {
			try {
				random = SecureRandom.getInstance(randomAlgorithm);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}
		return random;
	}
	
	/**
	 * Generates an array of random bytes.
	 * @param nBytes The number of bytes to generate.
	 * @return An array of random bytes.
	 */
	public static byte[] randomBytes(int nBytes) {
		byte[] b = new byte[nBytes];
		getRandom().nextBytes(b);
		return b;
	}
	
}
