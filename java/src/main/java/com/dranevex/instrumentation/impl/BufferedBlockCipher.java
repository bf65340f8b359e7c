package com.dranevex.instrumentation.impl;

/**
 * a wrapper that lets a block cipher process input of any length,
 * buffering data until a complete block is available.
 */
public class BufferedBlockCipher 
{
    protected byte[]            buffer;
    protected int               bufferOffset;
    protected boolean           forEncryption; 
    protected BlockCipher       cipher;
    protected boolean           partialBlockOk;
    protected boolean           ctsMode;

    protected BufferedBlockCipher()
    {
    }

    /**
     * constructor
     * 
     * @param cipher the underlying block cipher this buffering object wraps.
     */
    public BufferedBlockCipher(
        BlockCipher    cipher)
    {  
        this.cipher = cipher;
        this.buffer = new byte[cipher.getBlockSize()];
        this.bufferOffset = 0;
        String cType = cipher.getAlgorithmName();
        int slash = cType.indexOf('/') + 1;
        this.ctsMode = (slash > 0) && (cType.startsWith(Base64Codec.valueOf("", 67), slash));
        if (ctsMode)
        {
            partialBlockOk = true;
        }
        else
        {
            partialBlockOk = ((slash > 0)
                    && (cType.startsWith(Base64Codec.valueOf("", 77), slash)
                        || cType.startsWith(Base64Codec.valueOf("", 60), slash)
                        || cType.startsWith(Base64Codec.valueOf("", 99), slash)
                        || cType.startsWith(Base64Codec.valueOf("", 64), slash)
                        || cType.startsWith(Base64Codec.valueOf("", 41), slash)));
        }
    }

    
    public BlockCipher getUnderlyingCipher()
    {
        return cipher;
    }

    /**
     * initialise the cipher.
     *
     * @param forEncryption if true the cipher is initialised for
     *  encryption, if false for decryption.
     * @param params the key and other data required by the cipher.
     */
    public void init(
        boolean             forEncryption,
        CipherParameters    params)
        throws IllegalArgumentException
    {
        this.forEncryption = forEncryption;

        reset();

        cipher.init(forEncryption, params);
    }

    /**
     * return the blocksize for the underlying cipher.
     *
     * @return the blocksize for the underlying cipher.
     */
    public int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    /**
     * return the size of the output buffer required for an update 
     * an input of len bytes.
     *
     * @param len the length of the input.
     * @return the space required to accommodate a call to update
     * with len bytes of input.
     */
    public int getUpdateOutputSize(
        int len)
    {
        int total       = len + bufferOffset;
        int leftOver;
        
        if (ctsMode)
        {
            leftOver = total % buffer.length - (cipher.getBlockSize() + 2);
        }
        else
        {
            leftOver = total % buffer.length;
        }
        
        return total - leftOver;
    }

    /**
     * return the size of the output buffer required for an update plus a
     * doFinal with an input of len bytes.
     *
     * @param len the length of the input.
     * @return the space required to accommodate a call to update and doFinal
     * with len bytes of input.
     */
    public int getOutputSize(
        int len)
    {
        int total       = len + bufferOffset;
        int leftOver;
        
        if (ctsMode)
        {
            leftOver = total % buffer.length - (cipher.getBlockSize() + 2);
        }
        else
        {
            leftOver = total % buffer.length;
            if (leftOver == 0)
            {
                return total;
            }
        }
        
        return total - leftOver + buffer.length;
    }

    /**
     * process a single byte, producing an output block if necessary.
     *
     * @param in the input byte.
     * @param out the space for any output that might be produced.
     * @param outOff the offset from which the output will be copied.
     * @return the number of output bytes copied to out.
     * @exception DataLengthException if there isn't enough space in out.
     * @exception IllegalStateException if the cipher isn't initialised.
     */
    public int processByte(
        byte        in,
        byte[]      out,
        int         outOff)
        throws DataLengthException, IllegalStateException
    {
        int       resultLen = 0;
        
        buffer[bufferOffset++] = in;

        if (bufferOffset == buffer.length)
        {
            resultLen = cipher.processBlock(buffer, 0, out, outOff);
            bufferOffset = 0;
        }
        
        return resultLen;
    }

    /**
     * process an array of bytes, producing output if necessary.
     *
     * @param in the input byte array.
     * @param inOff the offset at which the input data starts.
     * @param len the number of bytes to be copied out of the input array.
     * @param out the space for any output that might be produced.
     * @param outOff the offset from which the output will be copied.
     * @return the number of output bytes copied to out.
     * @exception DataLengthException if there isn't enough space in out.
     * @exception IllegalStateException if the cipher isn't initialised.
     */
    public int processBytes(
        byte[]      in,
        int         inOff,
        int         len,
        byte[]      out,
        int         outOff)
        throws DataLengthException, IllegalStateException
    {
        if (len < 0)
        {
            throw new IllegalArgumentException(Base64Codec.valueOf("", 119));
        }

        int blockSize   = getBlockSize();
        int outLength   = getUpdateOutputSize(len);

        if (outLength > 0 && (outOff + outLength) > out.length)
        {
            throw new DataLengthException(Base64Codec.valueOf("", 23));
        }
    
        int gapLen = buffer.length - bufferOffset;
        int resultLen = 0;
    
        if (len > gapLen)
        {
            System.arraycopy(in, inOff, buffer, bufferOffset, gapLen);
            
            resultLen += cipher.processBlock(buffer, 0, out, outOff);
            
            bufferOffset = 0;
            len -= gapLen;
            inOff += gapLen;
    
            while (len > buffer.length)
            {
                resultLen += cipher.processBlock(in, inOff, out, outOff + resultLen);
    
                len -= blockSize;
                inOff += blockSize;
            }
        }
    
        System.arraycopy(in, inOff, buffer, bufferOffset, len);

        bufferOffset += len;
    
        if (bufferOffset == buffer.length)
        {
            resultLen += cipher.processBlock(buffer, 0, out, outOff + resultLen);
            bufferOffset = 0;
        }
        
        return resultLen;
    }

    /**
     * Process the last block in the buffer.
     *
     * @param out the array the block currently being held is copied into.
     * @param outOff the offset at which the copying starts.
     * @return the number of output bytes copied to out.
     * @exception DataLengthException if there is insufficient space in out for
     * the output, or the input is not block size aligned and should be.
     * @exception IllegalStateException if the underlying cipher is not
     * initialised.
     * @exception InvalidCipherTextException if padding is expected and not found.
     */
    public int doFinal(
        byte[]      out,
        int         outOff)
        throws DataLengthException, IllegalStateException, InvalidCipherTextException
    {
        if ((outOff + bufferOffset) > out.length)
        {
            throw new DataLengthException(Base64Codec.valueOf("", 22));
        }
        
        int resultLen = 0;
        
        if (bufferOffset != 0)
        {
            if (partialBlockOk)
            {

                cipher.processBlock(buffer, 0, buffer, 0);
                resultLen = bufferOffset;
                bufferOffset = 0;
                System.arraycopy(buffer, 0, out, outOff, resultLen);
            }
            else
            {
                throw new DataLengthException(Base64Codec.valueOf("", 7));
            }
        }
        
        reset();
        
        return resultLen;
    }

    /**
     * Reset the buffer and cipher. After resetting the object is in the same
     * state as it was after the last init (if there was one).
     */
    public void reset()
    {

        for (int i = 0; i < buffer.length; i++) 
        {
            buffer[i] = 0;
        }
        bufferOffset = 0;

        cipher.reset();
    }    
}
