/*
 * Computes a keyed MAC of a message with the named algorithm, using the UTF-8 bytes of both the
 * key and the message, and returns the digest as lowercase hex.
 */
package co.ab180.airbridge.internal.signature;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;

public final class Hmac {
    public static final Hmac INSTANCE = new Hmac();

    private Hmac() {
    }

    private final String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte it : bytes) {
            // Each byte becomes exactly two hex digits, negative bytes included, so -1 gives "ff"
            // and the output is twice as long as the digest.
            formatter.format("%02x", it);
        }
        return formatter.toString();
    }

    public static final String generate(String message, String key, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(algorithm);
        Charset charset = StandardCharsets.UTF_8;
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(charset), algorithm);
        mac.init(secretKey);
        byte[] digest = mac.doFinal(message.getBytes(charset));
        return INSTANCE.toHex(digest);
    }
}
