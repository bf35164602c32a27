// Stand-in for Firebase App Check (com.google.firebase.appcheck): what makes the attestation provider.
package com.google.firebase.appcheck;

/**
 * Unlike Firebase's, it declares no create method.
 */
public interface AppCheckProviderFactory {
}
