package com.dranevex.instrumentation.impl;

public interface BlockCipher {

    public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException;
 
    public String getAlgorithmName();

    public int getBlockSize();

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
        throws DataLengthException, IllegalStateException;

    public void reset();
}
