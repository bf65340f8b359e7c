package com.dranevex.instrumentation.impl;

/**
 * Stand-in for the accessor of this product's hidden strings, whose encoded text was removed from
 * the sources. It decodes nothing: a non-empty text is returned unchanged, an empty one becomes an
 * opaque name made from the index alone ("s" and the index in three digits, e.g. "s049"), so that
 * keys, names and prefixes are non-empty and distinct.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String toString(String text, int index) {
        if (text != null && text.length() > 0) {
            return text;
        }
        return String.format("s%03d", index);
    }
}
