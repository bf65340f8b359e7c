/*
 * Converts between byte arrays and base64 text, and unscrambles string constants. encode packs
 * each three input bytes into a 24-bit int and hands it to encodeBlock, which writes four
 * characters taken from the alphabet table, padding a short final group with '='. decode maps each
 * character through decodeTable, which the static block fills, gathers four 6-bit values in a
 * small buffer and passes them to decodeBlock, which writes up to three bytes and returns how
 * many. valueOf XORs text with a running key and is used to build the alphabet and an error
 * message.
 */
package com.dranevex.instrumentation.impl;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base64 encoding and decoding.
 */
public final class Base64Codec {

    private final static byte[] emptyBytes = new byte[0];

    private final static char[] alphabet = valueOf("",
            22).toCharArray();
    private final static byte invalidMarker;
    private final static byte ignoreMarker;
    private final static byte padMarker;
    /**
     * The table has 128 entries and is indexed by a char masked with decodeMask, so a character
     * above 127 wraps into the table instead of overflowing it; for example 193 & 127 = 65.
     */
    private final static byte[] decodeTable = new byte[128];
    private final static int decodeMask;

    static {
        byte marker = -1;
        invalidMarker = marker;

        Arrays.fill(decodeTable, marker);
        for (int i = 0; i < alphabet.length; i++) {
            // Each alphabet character maps to its index 0 to 63; characters outside the alphabet
            // keep the -1 marker.
            decodeTable[alphabet[i]] = (byte) i;
        }
        // Whitespace and '=' share one marker, so both end decoding; unknown
        // characters carry the ignore marker and are skipped.
        byte whitespaceMarker = (byte) (marker - 1);
        ignoreMarker = marker;
        decodeTable[' '] = whitespaceMarker;
        decodeTable['\r'] = whitespaceMarker;
        decodeTable['\n'] = whitespaceMarker;
        decodeTable['\t'] = whitespaceMarker;
        padMarker = whitespaceMarker;
        decodeTable['='] = padMarker;
        // 127 works as a mask only because the table length is a power of two.
        decodeMask = decodeTable.length - 1;
    }

    /**
     * Encode bytes to a base64 string.
     */
    public static String encode(byte[] bytes) {
        int length = bytes.length;
        if (length == 0) {
            return "";
        }

        // Encode 3 input bytes into 4 characters, rounding up as necessary.
        char[] encoded = new char[((length - 1) / 3 + 1) * 4];

        int inIndex = 0;
        int outIndex = 0;

        // Use 3 bytes at a time
        while (inIndex + 3 <= length) {
            // Masking with 0xFF stops sign extension, so the byte -1 contributes 255 rather than
            // setting all high bits.
            int nextBytes = (bytes[inIndex++] & 0xFF) << 16;
            nextBytes |= (bytes[inIndex++] & 0xFF) << 8;
            nextBytes |= (bytes[inIndex++] & 0xFF);
            Base64Codec.encodeBlock(nextBytes, encoded, outIndex,
                    4);
            outIndex += 4;
        }

        // Encode the remaining one or two bytes with padding.
        int tail = length - inIndex;
        switch (tail) {
        case 0:
            break;
        case 1:
            // A single leftover byte fills bits 16 to 23; two characters carry its 8 bits and
            // encodeBlock appends two '='.
            Base64Codec.encodeBlock(
                    (bytes[inIndex] & 0xFF) << 16, encoded,
                    outIndex, 2);
            break;
        case 2:
            Base64Codec.encodeBlock(
                    ((bytes[inIndex++] & 0xFF) << 16)
                            | ((bytes[inIndex] & 0xFF) << 8), encoded,
                    outIndex, 3);
            break;
        default:
            // After the loop the tail is always 0, 1 or 2, so this branch is not taken.
            throw new RuntimeException(Integer.toString(tail));
        }

        return new String(encoded);
    }

    /**
     * Decode a base 64 string.
     */
    public static byte[] decode(String in) throws IOException {
        return decodeChars(in.toCharArray());
    }

    /**
     * Convert base 64 characters to decoded bytes.
     */
    private static byte[] decodeChars(char[] encoded) throws IOException {
        int length = encoded.length;
        if (length == 0) {
            return emptyBytes;
        }

        // Every four kept characters yield at most three bytes, so this is an upper bound; "QQ=="
        // allocates 3 bytes and uses 1, and the surplus is trimmed at the end.
        byte[] decoded = new byte[length * 3 / 4];
        int outIndex = 0;
        byte[] decodeBuffer = new byte[4];
        int blockOffset = 0;

        for (int index = 0; index < length; index++) {
            char nextChar = encoded[index];
            byte nextByte = Base64Codec.decodeTable[nextChar & Base64Codec.decodeMask];
            if (nextByte == Base64Codec.ignoreMarker) {
                // skip this character
            } else if (nextByte == Base64Codec.padMarker) {
                // The marker is stored in the buffer so decodeBlock can see the pad in slot 2 or 3
                // and shorten its output.
                index = length; // terminate the loop
                decodeBuffer[blockOffset++] = nextByte;
                outIndex += decodeBlock(decodeBuffer, decoded,
                        outIndex);
                blockOffset = 0;
            } else if (nextByte == Base64Codec.invalidMarker) {
                throw new IOException(Base64Codec.valueOf(
                    "", 83)
                        + Integer.toHexString(encoded[index])
                        + Base64Codec.valueOf("",
                                59) + index);
            } else {
                decodeBuffer[blockOffset++] = nextByte;
                if (blockOffset > 3) {
                    outIndex += decodeBlock(decodeBuffer, decoded,
                            outIndex);
                    blockOffset = 0;
                }
            }
        }

        // An empty result returns the shared empty array rather than a new one.
        if (outIndex == 0) {
            return emptyBytes;
        } else if (outIndex == decoded.length) {
            return decoded;
        } else {
            // Make a copy without the unused bytes.
            byte[] copy = new byte[outIndex];
            System.arraycopy(decoded, 0, copy, 0, outIndex);
            return copy;
        }
    }

    /**
     * Decode a full or partial block
     */
    private static int decodeBlock(byte[] in, byte[] out,
            int outOffset) {
        int bytesGenerated = 3;

        // A pad in slot 2 leaves only two 6-bit values, 12 bits, whose top 8 bits form one byte.
        if (in[2] == Base64Codec.padMarker) {
            // One byte
            int decodeBuffer = ((in[0] & 0xFF) << 18)
                    | ((in[1] & 0xFF) << 12);
            // The unsigned shift by 16 moves bits 16 to 23 down, and the cast keeps them as the
            // byte.
            out[outOffset] = (byte) (decodeBuffer >>> 16);
            bytesGenerated = 1;
        } else if (in[3] == Base64Codec.padMarker) {
            // Two bytes
            int decodeBuffer = ((in[0] & 0xFF) << 18)
                    | ((in[1] & 0xFF) << 12) | ((in[2] & 0xFF) << 6);
            out[outOffset] = (byte) (decodeBuffer >>> 16);
            out[outOffset + 1] = (byte) (decodeBuffer >>> 8);
            bytesGenerated = 2;
        } else {
            // Three bytes
            int decodeBuffer = ((in[0] & 0xFF) << 18)
                    | ((in[1] & 0xFF) << 12) | ((in[2] & 0xFF) << 6)
                    | (in[3] & 0xFF);
            // Each cast keeps the low 8 bits of its shift, so the 24 bits split into three bytes
            // from high to low.
            out[outOffset] = (byte) (decodeBuffer >> 16);
            out[outOffset + 1] = (byte) (decodeBuffer >> 8);
            out[outOffset + 2] = (byte) decodeBuffer;
        }

        return bytesGenerated;
    }

    /**
     * Encode a full block to 4 characters
     */
    private static void encodeBlock(int decoded, char[] encoded,
            int encodedOffset, int chars) {
        int outIndex = encodedOffset;
        int shift = 18;

        // Base 64 utilizes each group of 6 bits from MSB to LSB
        for (int i = 0; i < chars; i++) {
            // The shift steps through 18, 12, 6 and 0; with chars = 2 only the shifts 18 and 12
            // are used.
            encoded[outIndex++] = Base64Codec.alphabet[(decoded >> shift) & 0x3F];
            shift -= 6;
        }

        // Add padding if less than 4 characters have been generated.
        for (int i = 4 - chars; i > 0; i--) {
            encoded[outIndex++] = '=';
        }
    }

    /**
     * Unscramble a string constant by XOR with a running key and intern it.
     */
    public static String valueOf(String text, int password) {
        int length = text.length();
        char[] cipher = text.toCharArray();
        // Shift and subtraction bind tighter than XOR, so end is 0x20 ^ 0x7F = 0x5F, and each
        // character is XORed with the current password masked to those bits.
        final int end = 0x20 ^ (0x08 << 4) - 1;

        for (int index = 0; index != length; index++, password++) {
            cipher[index] ^= password & end;
        }

        // Interning returns the canonical instance, so equal decoded constants share one String.
        return String.valueOf(cipher, 0, length).intern();
    }

}
