package com.nortevia.xecure.util;

/**
 * Base64 decoding that accepts line breaks in the input.
 */
public final class Base64 {
    public static byte[] decode(String aData) {
        return java.util.Base64.getMimeDecoder().decode(aData);
    }
}
