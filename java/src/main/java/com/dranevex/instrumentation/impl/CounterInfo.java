/*
 * Holds three int counts that are set once in the constructor and read through public final
 * fields, with no checks.
 */
package com.dranevex.instrumentation.impl;

/**
 * Installed memory figures.
 */
public final class CounterInfo {
  public final int countA;
  public final int countB;
  public final int countC;

  public CounterInfo(final int countA, final int countB, final int countC) {
    this.countA = countA;
    this.countB = countB;
    this.countC = countC;
  }
}
