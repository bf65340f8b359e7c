package com.dranevex.instrumentation.impl;

/**
 * this exception is thrown if a buffer that is meant to have output
 * copied into it turns out to be too short, or if we've been given 
 * insufficient input.
 */
public class DataLengthException 
    extends CryptoRuntimeException
{
    /**
     * base constructor.
     */
    public DataLengthException()
    {
        
    }

    /**
     * create a DataLengthException with the given message.
     * 
     * @param message the message to be carried with the exception.
     */
    public DataLengthException(
        String  message)
    {
        super(message);
    }
}
