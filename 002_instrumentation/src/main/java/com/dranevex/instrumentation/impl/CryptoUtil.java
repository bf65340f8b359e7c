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

/**
 * Cryptographic operations.
 */
public final class CryptoUtil {
  /**
   * The random number generator for the system.
   */
  private static SecureRandom secureRandom;

  /**
   * The message digest algorithm name.
   */
  private static final String digestAlgorithm = StringDecoder.toString("", 93);

  /**
   * The signature algorithm name.
   */
  private static final String signAlgorithm = StringDecoder.toString("", 87);

  /**
   * The certificate type to use when reading certificates.
   */
  private static final String certType = StringDecoder.toString("", 46);

  /**
   * The secure random algorithm name.
   */
  private static final String randomAlgorithm = StringDecoder.toString("", 20);

  /**
   * Encrypts or decrypts a block of data.
   *
   * @param encrypt When true, encrypt; when false, decrypt.
   * @param key     The key data.
   * @param iv      The initialization vector.
   * @param bs      The data to transform.
   *
   * @return The truncated result of the operation.
   *
   * @throws java.security.GeneralSecurityException if the operation failed.
   */
  public static byte[] process(final boolean encrypt, final byte[] key, final byte[] iv, final byte[] bs)
      throws GeneralSecurityException {
    try {
      final PaddedBufferedCipher cipher =
          new PaddedBufferedCipher(new ChainingBlockCipher(new BlockEngine()), new BlockPadding());
      final CipherKey keyParam = new CipherKey(key);
      final CipherKeyWithIv params = new CipherKeyWithIv(keyParam, iv);
      cipher.init(encrypt, params);

      final byte[] buffer = new byte[cipher.getOutputSize(bs.length)];
      int count = cipher.processBytes(bs, 0, bs.length, buffer, 0);
      count += cipher.doFinal(buffer, count);
      return truncate(buffer, count);
    }
    catch (final RuntimeException e) {
      throw e;
    }
    catch (final Exception e) {
      throw (GeneralSecurityException)new GeneralSecurityException().initCause(e);
    }
  }

  /**
   * Calculates the iterated digest of the specified data.
   *
   * @param bs    The data from which to make a digest.
   * @param count The number of times to iterate the digest.
   *
   * @return The digest.
   *
   * @throws java.security.GeneralSecurityException if the operation failed.
   */
  public static byte[] digest(final byte[] bs, final int count) throws GeneralSecurityException {
    byte[] result = bs;
    final MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
    for (int n = 0; n < count; ++n) {
      md.reset();
      result = md.digest(result);
    }

    return result;
  }

  /**
   * Verifies a signature using the specified public key.
   *
   * @param key   The public key to use to evaluate the signature.
   * @param msg   The message for which to check the signature.
   * @param sig   The signature to check.
   *
   * @return True if the signature is valid.
   *
   * @throws java.security.GeneralSecurityException if the operation failed.
   */
  public static boolean verify(final PublicKey key, final byte[] msg, final byte[] sig)
      throws GeneralSecurityException {
    final Signature signer = Signature.getInstance(signAlgorithm);
    signer.initVerify(key);
    signer.update(msg);
    return signer.verify(sig);
  }

  /**
   * Verifies a signature using the specified public certificate.
   *
   * @param certBytes The public certificate to use to evaluate the signature.
   * @param msg         The message for which to check the signature.
   * @param sig         The signature to check.
   *
   * @return True if the signature is valid.
   *
   * @throws java.security.GeneralSecurityException if the operation failed.
   */
  public static boolean verifyCertificate(final byte[] certBytes, final byte[] msg, final byte[] sig)
      throws GeneralSecurityException {
    final X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance(certType)
      .generateCertificate(new ByteArrayInputStream(certBytes));
    final Signature signer = Signature.getInstance(certificate.getSigAlgName());
    signer.initVerify(certificate);
    signer.update(msg);
    return signer.verify(sig);
  }

  /**
   * Truncates and returns a byte array, returning an array that has exactly the desired number of bytes. If the array
   * provided is already exactly the requested number of bytes, this method returns the original array.
   *
   * @param bs     The original byte array.
   * @param count The desired length for the byte array.
   *
   * @return The truncated byte array.
   */
  public static byte[] truncate(final byte[] bs, final int count) {
    final int len = bs.length;
    if (len < count) {
      throw new RuntimeException(count + StringDecoder.toString("", 9) + len);
    }

    if (len == count) {
      return bs;
    }

    final byte[] result = new byte[count];
    System.arraycopy(bs, 0, result, 0, count);
    return result;
  }

  /**
   * Returns the random number generator.
   *
   * @return The random number generator for the system.
   */
  private static SecureRandom getRandom() {
    if (secureRandom == null) {
      try {
        secureRandom = SecureRandom.getInstance(randomAlgorithm);
      }
      catch (final NoSuchAlgorithmException nsae) {
        throw new RuntimeException(nsae);
      }
    }

    return secureRandom;
  }

  /**
   * Generates and returns the specified number of random bytes.
   *
   * @param count The number of random bytes to generate.
   *
   * @return The randomly-generated bytes.
   */
  public static byte[] randomBytes(final int count) {
    final byte[] result = new byte[count];
    getRandom().nextBytes(result);
    return result;
  }
}
