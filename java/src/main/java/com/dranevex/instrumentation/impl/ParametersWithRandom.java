/*
 * Pairs cipher parameters with the SecureRandom to use alongside them; both are kept by reference
 * and returned as they are.
 */
package com.dranevex.instrumentation.impl;

import java.security.SecureRandom;

public class ParametersWithRandom implements CipherParameters {
    private SecureRandom random;
    private CipherParameters parameters;
    public ParametersWithRandom(CipherParameters parameters, SecureRandom random) {
        this.random = random;
        this.parameters = parameters;
    }

    /**
     * When no source is given, each instance gets its own new SecureRandom.
     */
    public ParametersWithRandom(CipherParameters parameters) {
        this(parameters, new SecureRandom());
    }

    public SecureRandom getRandom() {
        return random;
    }

    public CipherParameters getParameters() {
        return parameters;
    }
}
