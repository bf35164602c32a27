/*
 * Decides whether a uid belongs to an app signed with an approved certificate by comparing
 * PackageUtil's SHA1 hex hashes against a copy of the allow list. Only the most recently approved
 * uid is remembered, so repeated checks for it skip the package lookups, while denied uids go
 * through the full lookup on every call.
 */
package app.signature;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SignatureVerifier implements UidChecker {
    private final Context context;
    private final List<String> allowedSignatures;
    private boolean cached = false;
    /**
     * Holds a single uid; approving a different uid replaces it, and a denial never changes it.
     */
    private int cachedUid = -1;

    public SignatureVerifier(Context context, List<String> allowedSignatures) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not change what is allowed.
        this.allowedSignatures = new ArrayList<String>(allowedSignatures);
    }

    private boolean isCachedUid(final int uid) {
        return cached && cachedUid == uid;
    }

    private void cacheUid(final int uid) {
        cached = true;
        cachedUid = uid;
    }

    // A uid is allowed when any of its packages is signed with one of the allowed certificate hashes.
    @Override
    public boolean isAllowed(final int uid) {
        if (isCachedUid(uid)) {
            return true;
        }

        for (final String packageName : PackageUtil.getPackagesForUid(context, uid)) {
            for (final String sig : PackageUtil.getSignatureHashes(context, packageName)) {
                for (final String allowedSig : allowedSignatures) {
                    // The match is exact string equality, so allowed entries must be lowercase hex
                    // with no separators.
                    if (allowedSig.equals(sig)) {
                        cacheUid(uid);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
