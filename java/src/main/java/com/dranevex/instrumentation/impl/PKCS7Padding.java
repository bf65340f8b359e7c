package com.dranevex.instrumentation.impl;

import java.security.SecureRandom;

/**
 * Pad using PKCS7 padding
 * 
 * PKCS7 Padding is defined as follows :
 * 
 * 01 if one byte needed
 * 02 02 if two bytes needed
 * 03 03 03 if three bytes needed
 * ...
 * XX XX .. XX if XX bytes needed
 * 
 */
public class PKCS7Padding implements BlockCipherPadding
{
    /**
     * Initialise the padder.
     * 
     * @param random a SecureRandom if available.
     */
    public void init(
        SecureRandom    random)
        throws IllegalArgumentException
    {
        // nothing to do.    
    }
    
    /**
     * Return the name of the algorithm the padder implements.
     * 
     * @return the name of the algorithm the padder implements.
     */
    public String getPaddingName()
    {
        return Base64Codec.valueOf("", 126);
    }
    
    /**
     * add the pad bytes to the passed in block, returning the
     * number of bytes added.
     * <p>
     * Note: this assumes that the last block of plain text is always 
     * passed to it inside in. i.e. if inOff is zero, the entire block
     * is overwritten with padding.
     * </p>
     * @param in the array containing the data to be padded.
     * @param inOff the offset within in to start padding from.
     */
    public int addPadding(
        byte[]  in, 
        int     inOff)
    {
        byte    code = (byte)(in.length - inOff);
        
        while (inOff < in.length)
        {
            in[inOff] = code;
            inOff++;
        }

        return code;
    }

    /**
     * return the number of pad bytes present in the block.
     */
    public int padCount(byte[] in) 
        throws InvalidCipherTextException
    {
        int     count = in[in.length - 1] & 0xff;
        
        if ((count > in.length) || (count == 0))
        {
            throw new InvalidCipherTextException(Base64Codec.valueOf("", 32));
        }
        
        for (int i = 1; i <= count; i++)
        {
            if (in[in.length - i] != count)
            {
                throw new InvalidCipherTextException(Base64Codec.valueOf("", 40));
            }
        }
        
        return count;
    }
}
