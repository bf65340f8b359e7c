package com.dranevex.instrumentation.impl;

/**
 * the foundation class for the exceptions thrown by the crypto packages.
 */
public class CryptoRuntimeException
    extends RuntimeException
{
    /**
     * base constructor.
     */
    public CryptoRuntimeException()
    {
        
    }

    /**
     * create a CryptoRuntimeException with the given message.
     * 
     * @param message the message to be carried with the exception.
     */
    public CryptoRuntimeException(
        String  message)
    {
        super(message);
    }
}
