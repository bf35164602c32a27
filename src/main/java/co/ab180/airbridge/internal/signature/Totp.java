/*
 * Derives a time-based numeric code. The time is cut into steps of interval seconds, the step
 * count is MACed with the key, four bytes picked from the digest become a positive int, and its
 * last digit digits are returned zero-padded.
 */
package co.ab180.airbridge.internal.signature;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Totp {
    public static final Totp INSTANCE = new Totp();

    private Totp() {
    }

    public static final String generate(String key, long time, int digit, int interval, String algorithm) {
        byte[] baseKey = Codec.toBytes(key);
        // time is in milliseconds, so time 90000 with interval 30 gives step 3, written as eight
        // big-endian bytes.
        byte[] steps = Codec.longToBytes(time / 1000 / interval, Long.BYTES);
        byte[] hash = INSTANCE.hmac(baseKey, steps, algorithm);
        // The low four bits of the last digest byte pick an offset from 0 to 15, so the digest
        // must be at least 19 bytes long.
        int offset = hash[hash.length - 1] & 15;
        int value = ByteBuffer.wrap(INSTANCE.truncate(hash, offset)).getInt();
        // With digit 6, the value 1234567 gives "234567" and the value 42 gives "000042".
        return Codec.leftPad(String.valueOf((int) (value % Math.pow(10.0, digit))), digit);
    }

    private final byte[] hmac(byte[] key, byte[] data, String algorithm) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    // Dynamic truncation: four bytes starting at offset, with the sign bit cleared.
    private final byte[] truncate(byte[] hash, int offset) {
        byte[] data = new byte[4];
        for (int i = 0; i <= 3; i++) {
            data[i] = hash[offset + i];
        }
        data[0] &= 0x7f;
        return data;
    }
}
