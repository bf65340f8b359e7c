/*
 * Generates and validates 36-character hex ids in 8-4-4-4-12 groups. New ids mix the current
 * milliseconds, a per-millisecond sequence, a random 12-bit seed, a fixed random clock-sequence
 * group and a 12-digit node. The node comes from the device id bytes, or from random bytes when
 * the platform gives none. Time state is shared through static fields guarded by a lock on
 * clockSeq.
 */
package com.dranevex.instrumentation.impl;

import java.util.Random;

public class Uuid {
    private static final Random random = new Random();
    private static final char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    /**
     * Random 14 bits with the top two bits set to binary 10, so this group starts with 8, 9, a or
     * b and stays the same for every id while the class is loaded.
     */
    private static final String clockSeq =
        appendShort(new StringBuffer(),
            (short) ((random.nextInt(65535) & 0x3FFF) | 0x8000)).toString();
    private static final String nodeId;
    private static final int nodeSeed = random.nextInt() & 0xFFF;
    private static long lastMillis = System.currentTimeMillis();
    private static short sequence = 0;

    static {
        byte[] originalNodeBytes =
            SupportKitLoader.getPlatform().getDeviceIdBytes();
        nodeId = hexNode((originalNodeBytes != null) ? originalNodeBytes : randomNodeBytes());
    }

    /**
     * Uses fresh random node digits in place of the device node, but keeps the same time and
     * clock-sequence scheme.
     */
    public static Uuid randomUuid() {
        return new Uuid(true, hexNode(randomNodeBytes()));
    }

    /**
     * Checks for length 36, hyphens at indexes 8, 13, 18 and 23, and hex digits everywhere else;
     * Character.digit also accepts uppercase, and null gives false.
     */
    public static boolean isValid(String value) {
        boolean isValid;

        if ((value != null) && (value.length() == 36)) {
            isValid = isHexRange(value, 0, 8) &&
                (value.charAt(8) == '-') &&
                isHexRange(value, 9, 4) &&
                (value.charAt(13) == '-') &&
                isHexRange(value, 14, 4) &&
                (value.charAt(18) == '-') &&
                isHexRange(value, 19, 4) &&
                (value.charAt(23) == '-') &&
                isHexRange(value, 24, 12);
        } else {
            isValid = false;
        }
        return isValid;
    }

    private final String value;

    public Uuid() {
        this(true, nodeId);
    }

    /**
     * Throws IllegalArgumentException for any string isValid rejects; the text is stored
     * unchanged.
     */
    public Uuid(String value) {
        if (!isValid(value)) {
            throw new IllegalArgumentException();
        }
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public boolean equals(Object other) {
        boolean isEqual;

        if (other instanceof Uuid) {
            isEqual = value.equals(((Uuid) other).value);
        } else {
            // A Uuid also equals a String with the same text.
            isEqual = value.equals(other);
        }
        return isEqual;
    }

    private Uuid(boolean dummy, String nodeId) {
        if (!dummy) {
            throw new IllegalArgumentException();
        }

        long millis = 0;
        short sequence = 0;

        // The lock keeps the read and the update of lastMillis and sequence together; a new
        // millisecond resets the shared sequence to zero.
        synchronized (clockSeq) {
            millis = System.currentTimeMillis();
            if (millis == lastMillis) {
                // Ids made within the same millisecond get a running sequence number.
                sequence = ++Uuid.sequence;
            } else {
                lastMillis = millis;
                Uuid.sequence = sequence;
            }
        }
        // Version 1 in the high nibble.
        short hi = (short) (((millis >> 20) & 0x0FFF) | 0x1000);
        // Bits 4 to 19 of millis; the cast keeps only those 16 bits.
        short mid = (short) (millis >> 4);
        // The low 4 bits of millis fill the top hex digit, sequence goes to bits 12 to 27 and
        // nodeSeed to the low 12 bits: millis ending in hex 5, sequence 1 and seed 0x0ab give
        // 500010ab.
        int timeLow = ((int) millis << 28) | (sequence << 12) | nodeSeed;

        StringBuffer buffer = new StringBuffer();
        appendInt(buffer, timeLow).append('-');
        appendShort(buffer, mid).append('-');
        appendShort(buffer, hi).append('-');
        buffer.append(clockSeq);
        buffer.append('-');
        buffer.append(nodeId);
        value = buffer.toString();
    }

    /**
     * Takes at most six bytes as 12 lowercase hex digits and pads with random digits; four bytes
     * give 8 digits plus 4 random ones.
     */
    private static String hexNode(byte[] nodeBytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; (i < nodeBytes.length) && (buffer.length() < 12); i++) {
            appendByte(buffer, nodeBytes[i]);
        }
        while (buffer.length() < 12) {
            buffer.append(hexDigits[random.nextInt(16)]);
        }
        return buffer.toString();
    }

    private static StringBuffer appendByte(StringBuffer buffer, byte value) {
        buffer.append(hexDigits[(value >> 4) & 0x0F]);
        buffer.append(hexDigits[value & 0x0F]);
        return buffer;
    }

    private static StringBuffer appendShort(StringBuffer buffer, short value) {
        buffer.append(hexDigits[(value >> 12) & 0x0F]);
        buffer.append(hexDigits[(value >> 8) & 0x0F]);
        buffer.append(hexDigits[(value >> 4) & 0x0F]);
        buffer.append(hexDigits[value & 0x0F]);
        return buffer;
    }

    private static StringBuffer appendInt(StringBuffer buffer, int value) {
        buffer.append(hexDigits[(value >> 28) & 0x0F]);
        buffer.append(hexDigits[(value >> 24) & 0x0F]);
        buffer.append(hexDigits[(value >> 20) & 0x0F]);
        buffer.append(hexDigits[(value >> 16) & 0x0F]);
        buffer.append(hexDigits[(value >> 12) & 0x0F]);
        buffer.append(hexDigits[(value >> 8) & 0x0F]);
        buffer.append(hexDigits[(value >> 4) & 0x0F]);
        buffer.append(hexDigits[value & 0x0F]);
        return buffer;
    }

    private static byte[] randomNodeBytes() {
        byte[] bytes = new byte[6];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) random.nextInt(256);
        }
        // Set bit 0 of the first byte.
        bytes[0] |= 1;
        return bytes;
    }

    private static boolean isHexRange(
        String string,
        int index,
        int count
    ) {
        boolean isHexRange = true;
        // Stops at the first non-hex character; index plus count must stay within the string,
        // which isValid ensures by checking the length first.
        while (isHexRange && (count-- > 0)) {
            int digit = Character.digit(string.charAt(index++), 16);
            isHexRange = digit >= 0;
        }
        return isHexRange;
    }
}
