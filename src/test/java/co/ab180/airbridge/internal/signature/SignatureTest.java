/*
 * Pins Hmac, Totp and Codec to fixed expected outputs, so any change in their encoding or digit
 * handling fails at once.
 */
package co.ab180.airbridge.internal.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignatureTest {
    @Test
    public void hmacMatchesRfc2202() throws Exception {
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                Hmac.generate("what do ya want for nothing?", "Jefe", "HmacSHA1"));
    }

    @Test
    public void totpMatchesRfc6238() {
        String seed = "12345678901234567890";
        assertEquals("94287082", Totp.generate(seed, 59_000L, 8, 30, "HmacSHA1"));
        assertEquals("07081804", Totp.generate(seed, 1_111_111_109_000L, 8, 30, "HmacSHA1"));
        // Asking for six digits at the same moment gives the last six digits of the eight-digit
        // code 94287082.
        assertEquals("287082", Totp.generate(seed, 59_000L, 6, 30, "HmacSHA1"));
    }

    @Test
    public void codecRules() {
        assertEquals("007", Codec.leftPad("7", 3));
        // A string already longer than the width comes back unchanged rather than cut.
        assertEquals("1234", Codec.leftPad("1234", 3));
        String sixtyFour = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789AB";
        assertTrue(Codec.isAlphanumeric64(sixtyFour));
        // Dropping the first character leaves 63, one short; adding a hyphen restores the length
        // but not the character set.
        assertFalse(Codec.isAlphanumeric64(sixtyFour.substring(1)));
        assertFalse(Codec.isAlphanumeric64(sixtyFour.substring(1) + "-"));
    }
}
