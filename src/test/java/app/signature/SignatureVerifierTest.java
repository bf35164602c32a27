/*
 * Checks SignatureVerifier against Robolectric's shadow package manager. A uid is allowed when any
 * of its packages is signed by a certificate whose SHA-1 hex is on the list. Only an allowed
 * answer is cached, so later package changes reach refused uids but not allowed ones.
 */
package app.signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.MessageDigest;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static final byte[] GOOD_CERT = {1, 2, 3, 4};

    /**
     * Gives the package a single signature made of cert, so a lookup by package name finds exactly
     * those bytes.
     */
    private static void install(ShadowPackageManager pm, String name, byte[] cert) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.signatures = new Signature[]{new Signature(cert)};
        pm.installPackage(info);
    }

    @Test
    public void allowsOnlyUidsWithAnAllowedCertificateAndCachesOnlyAnAllowedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        install(pm, "com.good", GOOD_CERT);
        install(pm, "com.bad", new byte[]{9, 9, 9});
        // Uid 1001 mixes a bad and a good package, which is enough to be allowed; 1002 has only
        // the bad one.
        pm.setPackagesForUid(1001, "com.bad", "com.good");
        pm.setPackagesForUid(1002, "com.bad");
        // The allow list holds the hex of the SHA-1 digest of the good certificate's bytes, the
        // form the verifier has to match.
        String goodSha1 = HexUtil.toHex(MessageDigest.getInstance("SHA1").digest(GOOD_CERT));
        SignatureVerifier verifier = new SignatureVerifier(context, Collections.singletonList(goodSha1));

        assertTrue(verifier.isAllowed(1001));
        assertFalse(verifier.isAllowed(1002));
        // Asking twice checks that a refusal stays a refusal and is not turned into a cached
        // answer.
        assertFalse(verifier.isAllowed(1002));

        // The allowed uid is answered from the cache; the refused one is looked up again.
        pm.setPackagesForUid(1001, "com.bad");
        pm.setPackagesForUid(1002, "com.good");
        assertTrue(verifier.isAllowed(1001));
        assertTrue(verifier.isAllowed(1002));
    }
}
