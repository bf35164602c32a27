/*
 * Small helpers for the signature code: zero padding, UTF-8 encoding, a length-and-character
 * check, and writing a long as big-endian bytes.
 */
package co.ab180.airbridge.internal.signature;

import java.nio.ByteBuffer;

import java.nio.charset.StandardCharsets;

public final class Codec {

    public static final String leftPad(String value, int length) {
        // Prepends zeros one at a time, so "42" padded to 6 becomes "000042". Input that is
        // already long enough is returned unchanged.
        while (value.length() < length) {
            value = "0" + value;
        }
        return value;
    }

    public static final byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static final boolean isAlphanumeric64(String value) {
        if (value.length() != 64) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isLetterOrDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static final byte[] longToBytes(long value, int length) {
        // The long fills the first eight bytes, so any length below eight throws.
        return ByteBuffer.allocate(length).putLong(0, value).array();
    }
}
