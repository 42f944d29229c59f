/*
 * Verifies a store purchase by checking an RSA signature over the purchase JSON with the app's
 * Base64-encoded X.509 public key. The single static method rejects empty data or an empty
 * signature first, then builds the key, decodes the signature and runs a SHA1withRSA check over
 * the data's bytes.
 */
package com.qualadex.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase comes from the store: the store signs each purchase's JSON with the app's
 * private key (SHA1 with RSA), and the app checks the signature with its public key.
 */
class Security {

    private Security() {
    }

    /**
     * @param base64PublicKey the app's public key (X.509, in Base64), as the store gives it.
     * @param signedData      the purchase's JSON.
     * @param signature       the store's signature of it, in Base64.
     * @return whether the signature is the store's; false for a purchase without data or signature.
     * @throws GeneralSecurityException when the key cannot be read.
     */
    static boolean verifyPurchase(@NonNull String base64PublicKey, String signedData, String signature) throws GeneralSecurityException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Debug.v("Purchase without data or signature");
            return false;
        }
        // Key bytes that are not a valid X.509 encoding make generatePublic throw
        // InvalidKeySpecException, a GeneralSecurityException, so callers see an exception rather
        // than false.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 counts as not the store's, returning false
            // instead of throwing.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Debug.v("Signature is not Base64");
            return false;
        }
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(signedData.getBytes());
        return verifier.verify(signatureBytes);
    }
}
