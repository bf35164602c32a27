/*
 * Looks up, through the package manager, the packages that share a uid and the SHA1 fingerprints
 * of a package's signing certificates. Each fingerprint is rendered as lowercase hex by HexUtil,
 * which is the form SignatureVerifier compares against.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PackageUtil {
    /**
     * Returns one hash per signature, in the order the package manager lists them. If the package
     * is not found or SHA1 is unavailable, the error is printed and the hashes gathered so far are
     * returned, which may be none.
     */
    public static List<String> getSignatureHashes(final Context context, final String packageName) {
        List<String> signatureHashes = new ArrayList<String>();

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                // A new digest is created for each signature, so no hash carries input from the
                // previous one.
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                signatureHashes.add(HexUtil.toHex(md.digest()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signatureHashes;
    }

    public static List<String> getPackagesForUid(final Context context, final int uid) {
        PackageManager packageManager = context.getPackageManager();
        return Arrays.asList(packageManager.getPackagesForUid(uid));
    }
}
