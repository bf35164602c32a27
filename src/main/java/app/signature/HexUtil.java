/*
 * Converts a byte array to lowercase hex text, two characters per byte with the high nibble first;
 * a null array gives null and an empty array gives an empty string.
 */
package app.signature;

public abstract class HexUtil {
    private static final String _HEX = "0123456789abcdef";

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int data;
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // The mask strips the sign extension from the promotion to int, so byte 0xAB gives 10
            // ('a') here and 11 ('b') below.
            data = (aByte & 0x000000F0) >> 4;
            builder.append(_HEX.charAt(data));
            data = (aByte & 0x0000000F);
            builder.append(_HEX.charAt(data));
        }
        return builder.toString();
    }
}
