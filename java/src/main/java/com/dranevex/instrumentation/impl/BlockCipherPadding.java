package com.dranevex.instrumentation.impl;

import java.security.SecureRandom;

/**
 * Block cipher padders are expected to conform to this interface
 */
public interface BlockCipherPadding
{
    /**
     * Initialise the padder.
     * 
     * @param random - a SecureRandom if available.
     */
    public void init(SecureRandom random) throws IllegalArgumentException;
    
    /**
     * Return the name of the algorithm the cipher implements.
     * 
     * @return the name of the algorithm the cipher implements.
     */
    public String getPaddingName(); 

    /**
     * add the pad bytes to the passed in block, returning the
     * number of bytes added.
     */
    public int addPadding(byte[] in, int inOff); 

    /**
     * return the number of pad bytes present in the block.
     */
    public int padCount(byte[] in)
        throws InvalidCipherTextException; 
}
