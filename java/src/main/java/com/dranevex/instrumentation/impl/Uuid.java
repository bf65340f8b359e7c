/*
 * Builds 36-character identifiers in the 8-4-4-4-12 hex layout, and parses and checks ones given
 * as text. A generated value packs the current millisecond, a per-millisecond counter and 12
 * random bits into its first three groups. Then come a clock-sequence group fixed for each class
 * load and a 12-digit node. The node is the device id, or random bytes, for the public
 * constructor, and fresh random bytes for each generate call. The last timestamp and the counter
 * are static state shared by every thread, guarded by a lock on clockSeqHex.
 */
package com.dranevex.instrumentation.impl;

import java.util.Random;

public class Uuid {

    private static final Random random = new Random();
    private static final char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7', 
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Keeps 14 random bits and sets the top two to 10, so this group's first digit is always 8, 9,
     * a or b.
     */
    private static final String clockSeqHex = appendHex(new StringBuffer(),
        (short)((random.nextInt(65535) & 0x3fff) | 0x8000)).toString();
    /**
     * lastTime and sequence are read and written only inside the synchronized block of the private
     * constructor.
     */
    private static long lastTime = System.currentTimeMillis();
    private static short sequence = 0;
    /**
     * Random 12 bits that fill the low three hex digits of every timeLow from this class load.
     */
    private static final int nodeBits = random.nextInt() & 0xfff;
    private static final String machineNode;
    static {
        byte[] rawData = PlatformFactory.getInstance().getDeviceIdBytes();
        // With no device id the machine node is random, but it stays fixed for this class load.
        machineNode = rawData != null ? hexNode(rawData) : hexNode(randomBytes());
    }

    public static Uuid generate() {
        return new Uuid(true, hexNode(randomBytes()));
    }

    public static boolean isValid(String value) {
        return value != null
            && value.length() == 36
            && isHexRange(value, 0, 8) && value.charAt(8) == '-'
            && isHexRange(value, 9, 4) && value.charAt(13) == '-'
            && isHexRange(value, 14, 4) && value.charAt(18) == '-'
            && isHexRange(value, 19, 4) && value.charAt(23) == '-'
            && isHexRange(value, 24, 12);
    }

    public Uuid() {
        this(true, machineNode);
    }

    public Uuid(String value) {
        if (!isValid(value))
            throw new IllegalArgumentException();
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public boolean equals(Object other) {
        // A Uuid also equals a String holding the same text.
        return other instanceof Uuid ? value.equals(((Uuid)other).value) : value.equals(other);
    }

    private Uuid(boolean self, String node) {
        if (!self)
            throw new IllegalArgumentException();

        // Get the current timestamp and the next number in the sequence.

        long stamp = 0;
        short seq = 0;
        synchronized (clockSeqHex) {
            stamp = System.currentTimeMillis();
            // Ids made in the same millisecond get counters 1, 2 and so on, while the first id of
            // a new millisecond gets 0.
            if (stamp == lastTime) {
                seq = ++sequence;
            } else {
               lastTime = stamp;
               sequence = 0;
            }
        }

        // Compute the timeHigh field.

        final short timeHigh = (short)(0x1000 | ((stamp >> 20) & 0xfff));

        // Compute the timeMid field.

        final short timeMid = (short)(stamp >> 4);

        // Compute the timeLow field.

        final int timeLow = ((int)stamp << 28) | (seq << 12) | nodeBits;

        // Build the result.

        StringBuffer sb = new StringBuffer();
        // For example, stamp 0x18F3A2B4C5D with counter 0 and nodeBits 0xabc gives
        // "d0000abc-b4c5-13a2-". Only the low 4 bits of stamp reach timeLow's top digit, bits 4–19
        // form timeMid, and bits 20–31 follow the digit 1 in timeHigh.
        appendHex(sb, timeLow).append('-');
        appendHex(sb, timeMid).append('-');
        appendHex(sb, timeHigh).append('-');
        sb.append(clockSeqHex).append('-');
        // The node is always 12 hex digits and clockSeqHex 4, so the result is 36 characters and
        // passes isValid.
        sb.append(node);

        value = sb.toString();
    }

    /**
     * Takes the first six bytes at most, two lowercase digits each, and pads a shorter input with
     * random digits to exactly 12. For example, four bytes give eight digits plus four random
     * ones, and an empty array gives twelve random ones.
     */
    private static String hexNode(byte[] rawData) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rawData.length; i++) {
            if (sb.length() >= 12)
                break;
            appendHex(sb, rawData[i]);
        }
        while (sb.length() < 12)
            sb.append(hexDigits[random.nextInt(16)]);
        return sb.toString();
    }

    private static StringBuffer appendHex(StringBuffer sb, byte b) {
        // Masking after the shift drops the sign extension of a negative byte, so (byte)0xF0
        // prints as "f0".
        return sb.append(hexDigits[(b >> 4) & 0xf]).append(hexDigits[b & 0xf]);
    }

    private static StringBuffer appendHex(StringBuffer sb, short s) {
        return sb.append(hexDigits[(s >> 12) & 0xf])
            .append(hexDigits[(s >> 8) & 0xf])
            .append(hexDigits[(s >> 4) & 0xf])
            .append(hexDigits[s & 0xf]);
    }

    private static StringBuffer appendHex(StringBuffer sb, int i) {
        return sb.append(hexDigits[(i >> 28) & 0xf])
            .append(hexDigits[(i >> 24) & 0xf])
            .append(hexDigits[(i >> 20) & 0xf])
            .append(hexDigits[(i >> 16) & 0xf])
            .append(hexDigits[(i >> 12) & 0xf])
            .append(hexDigits[(i >> 8) & 0xf])
            .append(hexDigits[(i >> 4) & 0xf])
            .append(hexDigits[i & 0xf]);
    }

    private static byte[] randomBytes() {
        byte[] result = new byte[6];
        for (int i = 0; i < result.length; i++)
            result[i] = (byte)random.nextInt(256);
        // Sets the lowest bit of the first byte, which RFC 4122 uses to mark a random node rather
        // than a hardware address.
        result[0] |= 1;
        return result;
    }

    private static boolean isHexRange(String value, int start, int count) {
        boolean result = true;
        int dummy = start;
        // Character.digit accepts upper- and lower-case hex digits, so a parsed value may carry
        // either case, while generated ones are lower case.
        while (result && count-- > 0)
            result = Character.digit(value.charAt(dummy++), 16) >= 0;
        return result;
    }

    private final String value;

}
