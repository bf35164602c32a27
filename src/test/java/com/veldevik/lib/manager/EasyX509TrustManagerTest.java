/*
 * Checks that EasyX509TrustManager rejects a one-certificate self-signed chain when given a null
 * keystore. It also checks that the manager accepts the same chain once it is given a keystore
 * holding that certificate.
 */
package com.veldevik.lib.manager;

import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class EasyX509TrustManagerTest {
    /**
     * A PEM-encoded self-signed certificate, parsed as it stands by the X.509 CertificateFactory;
     * it is never changed.
     */
    private static final String SELF_SIGNED = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBVjCB/KADAgECAgkA84XmqXUwEjkwCgYIKoZIzj0EAwIwHjEcMBoGA1UEAxMT\n"
            + "c2VsZi5zaWduZWQuZXhhbXBsZTAgFw0yNjEyMTYwMDIwMzFaGA8yMTI2MTEyMjAw\n"
            + "MjAzMVowHjEcMBoGA1UEAxMTc2VsZi5zaWduZWQuZXhhbXBsZTBZMBMGByqGSM49\n"
            + "AgEGCCqGSM49AwEHA0IABMATqzRnwOSYcER2OP9FhQlflHDqhfHk6KhtMN1dQ5x7\n"
            + "nyRh9oFeeyhVNhOhJ2uMwjWNC+Uz9Cn3XQ6Ll74Bem+jITAfMB0GA1UdDgQWBBTA\n"
            + "+KBCpZAPdr+tJ03wHNYuwFtlujAKBggqhkjOPQQDAgNJADBGAiEAmHL+zPJqU4fN\n"
            + "miXc10O4h9flOlAUXTRz9QPMXE6hKl8CIQDbZ0wB2RCDFnn235QtWXJvjqirsIOo\n"
            + "BBNt27WCkZGcgw==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void refusesASelfSignedChainThatTheDefaultStoreDoesNotHold() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(SELF_SIGNED.getBytes(StandardCharsets.US_ASCII)));
        X509Certificate[] chain = {cert};
        try {
            // A null keystore must not lead to trust. checkServerTrusted has to throw
            // CertificateException, or fail() ends the test.
            new EasyX509TrustManager(null).checkServerTrusted(chain, "ECDHE_ECDSA");
            fail("a self-signed chain was trusted");
        } catch (CertificateException expected) {
        }

        // A keystore that holds the certificate makes it trusted.
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty keystore; setCertificateEntry throws on a store
        // that was never loaded.
        store.load(null, null);
        store.setCertificateEntry("self", cert);
        // Passing means no exception: with the certificate in the given store, the same chain and
        // auth type are accepted.
        new EasyX509TrustManager(store).checkServerTrusted(chain, "ECDHE_ECDSA");
    }
}
