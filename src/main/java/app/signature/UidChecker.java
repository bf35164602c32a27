/*
 * Contract for deciding whether a given uid is permitted; SignatureVerifier implements it by
 * certificate hash.
 */
package app.signature;

public interface UidChecker {
    boolean isAllowed(int uid);
}
