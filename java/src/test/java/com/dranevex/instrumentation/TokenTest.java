package com.dranevex.instrumentation;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TokenTest {

    @Test
    public void aMadeUpTokenIsRefused() {
        try {
            Token.getToken("bm90IGEgdG9rZW4=");
            fail("a made-up token was accepted");
        } catch (Error refused) {
            // The token's charset is a hidden string, empty here: the class fails to initialise with
            // its own Error, so no token is read.
            assertTrue(refused.getCause() instanceof UnsupportedEncodingException);
        }
        try {
            Token.getToken("bm90IGEgdG9rZW4=");
            fail("a made-up token was accepted");
        } catch (NoClassDefFoundError refused) {
            // and stays refused
        }
    }
}
