/*
 * Buffers input into cipher-sized blocks and pads the final block: encryption adds padding in
 * doFinal and decryption strips it. A full block is held until another byte arrives, so the last
 * block is always still buffered when doFinal runs. The default padding is PKCS7Padding, and init
 * must be called before any processing.
 */
package com.dranevex.instrumentation.impl;

import java.security.SecureRandom;

public class PaddedBufferedBlockCipher extends BufferedBlockCipher {
    BlockCipherPadding padding;

    public PaddedBufferedBlockCipher( BlockCipher cipher, BlockCipherPadding padding) {
        this.cipher = cipher;
        this.padding = padding;
        // Holds one block of input. bufferOffset counts the bytes currently held.
        this.buffer = new byte[cipher.getBlockSize()];
	    bufferOffset = 0;
    }

    public PaddedBufferedBlockCipher(BlockCipher cipher) {
        this(cipher, new PKCS7Padding());
    }

    @Override
    public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {

	    this.forEncryption = forEncryption;

	    reset();

        // The random source reaches the padding only when the parameters wrap one. Otherwise the
        // padding gets null.
        if ( params instanceof ParametersWithRandom ) {
            ParametersWithRandom rp = (ParametersWithRandom)params;
            padding.init(rp.getRandom());
            cipher.init(forEncryption, rp.getParameters());
        }
        else {
            padding.init((SecureRandom) null);
            cipher.init(forEncryption, params);
        }
    }

    @Override
    public int getOutputSize(int length) {
        // With 16-byte blocks, encrypting a total of 32 gives 48, a whole extra padding block, and
        // a total of 20 gives 32.
        int total = length + bufferOffset;
        int leftOver = ( total ) % buffer.length;

        if ( leftOver == 0 ) {
            if ( forEncryption )
                return total + buffer.length;
            else
                return total;
        }

        return total - leftOver + buffer.length;
    }

    @Override
    public int getUpdateOutputSize(int length) {
        int total = length + bufferOffset;
        int leftOver = total % buffer.length;

        // An exact multiple holds back one block. For example, a total of 32 with 16-byte blocks
        // outputs 16.
        if ( leftOver == 0 )
            return total - buffer.length;

        return total - leftOver;
    }

    @Override
    public int processByte(byte in, byte[] out, int outOfs) throws DataLengthException, IllegalStateException {
        int resultLen = 0;

        // A full block is ciphered only when the next byte arrives, which keeps data buffered for
        // doFinal.
        if (bufferOffset == buffer.length) {
            resultLen = cipher.processBlock(buffer, 0, out, outOfs);
            bufferOffset = 0;
        }
        buffer[bufferOffset++] = in;
        return resultLen;
    }

    @Override
    public int processBytes(byte[] in, int inOfs, int len, byte[] out, int outOfs) throws DataLengthException, IllegalStateException {
        if (len < 0) {
            throw new IllegalArgumentException(Base64Codec.valueOf("",24));
        }

        int blockSize = getBlockSize();
        int outLen = getUpdateOutputSize(len);

        if (outLen > 0) {
            if ((outOfs + outLen) > out.length) {
                throw new DataLengthException(Base64Codec.valueOf("",106));
            }
        }

        int resultLen = 0;
        int gapLen = buffer.length - bufferOffset;

        // The comparison is strict, so input that exactly fills the gap stays buffered rather than
        // being ciphered.
        if (len > gapLen) {
            System.arraycopy(in, inOfs, buffer, bufferOffset, gapLen);
            resultLen += cipher.processBlock(buffer, 0, out, outOfs);
            bufferOffset = 0;
            len -= gapLen;
            inOfs += gapLen;

            // This loop leaves up to one full block of input, which the copy below moves into the
            // buffer.
            while (len > buffer.length) {
                resultLen += cipher.processBlock(in, inOfs, out, outOfs + resultLen);
                len -= blockSize;
                inOfs += blockSize;
            }
        }

        System.arraycopy(in, inOfs, buffer, bufferOffset, len);
        bufferOffset += len;

        return resultLen;
    }

    @Override
    public int doFinal(byte[] out, int outOfs) throws DataLengthException, IllegalStateException, InvalidCipherTextException {

	int blockSize = cipher.getBlockSize();
    int resultLen = 0;
	if ( forEncryption ) {
	    // A full buffered block is written first, and the padding then needs a whole extra block,
	    // so room for two blocks is checked.
	    if ( bufferOffset == blockSize ) {
		if ( ( outOfs + 2 * blockSize ) > out.length ) {
		    reset();
		    throw new DataLengthException(Base64Codec.valueOf("",97));
		}

		resultLen = cipher.processBlock(buffer, 0, out, outOfs);
		bufferOffset = 0;
	    }

	    // The padding fills the buffer from bufferOffset to the end of the block.
	    padding.addPadding(buffer, bufferOffset);
	    resultLen += cipher.processBlock(buffer, 0, out, outOfs + resultLen);

	    reset();
	}
	else {
	    if ( bufferOffset == blockSize ) {
		// Decrypts in place, then padCount gives how many trailing bytes to drop, so a 16-byte
		// block with count 4 yields 12. The finally block resets the buffer even if padCount
		// throws.
		int dstoffset = cipher.processBlock(buffer, 0, buffer, 0);
		bufferOffset = 0;

        try {
    		resultLen = dstoffset - padding.padCount(buffer);
	    	System.arraycopy(buffer, 0, out, outOfs, resultLen);
	    } finally {
		    reset();
	    }
	}
	else {
	    // Decryption that ends on a partial block is rejected.
	    reset();
	    throw new DataLengthException(Base64Codec.valueOf("",53));
	}
	}

	return resultLen;
    }
}
