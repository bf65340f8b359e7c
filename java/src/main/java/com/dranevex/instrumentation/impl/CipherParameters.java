package com.dranevex.instrumentation.impl;

public interface CipherParameters{

}
