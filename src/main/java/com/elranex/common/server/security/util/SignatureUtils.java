package com.elranex.common.server.security.util;

import com.elranex.common.server.security.exception.BaseSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Signs data with a private key and checks signatures with the public key. Keys are Base64 of
 * their PKCS#8 (private) or X.509 (public) encoding; signatures are Base64.
 */
public class SignatureUtils {

    public enum AsymmetricAlgorithm {
        RSA
    }

    public enum SignatureAlgorithm {
        SHA1WithRSA
    }

    /**
     * Returns the Base64 signature of data. A privateKey that is not Base64 throws
     * IllegalArgumentException; one that is not valid PKCS#8 for the algorithm throws
     * GeneralSecurityException.
     */
    public static String signByPrivateKey(AsymmetricAlgorithm asymmetricAlgorithm,
            SignatureAlgorithm signatureAlgorithm, byte[] data, String privateKey) throws GeneralSecurityException {
        // The constant's name is passed as the JCA algorithm name, so renaming a constant changes
        // which algorithm is requested.
        Signature signature = Signature.getInstance(signatureAlgorithm.name());
        signature.initSign(KeyFactory.getInstance(asymmetricAlgorithm.name())
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
        signature.update(data);
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * @return whether signature is a valid signature of data (UTF-8); false also when the signature
     *         or the key is not Base64, or the signature is not of the key's form
     * @throws BaseSecurityException if the key is no valid public key or the algorithms are unknown
     */
    public static boolean verifyByPublicKey(AsymmetricAlgorithm asymmetricAlgorithm,
            SignatureAlgorithm signatureAlgorithm, String publicKey, String signature, String data) {
        try {
            Signature verifier = Signature.getInstance(signatureAlgorithm.name());
            verifier.initVerify(KeyFactory.getInstance(asymmetricAlgorithm.name())
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            // Data is encoded as UTF-8 here, while signByPrivateKey takes raw bytes; a signer must
            // sign the UTF-8 bytes for this to verify.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (SignatureException | IllegalArgumentException e) {
            // SignatureException extends GeneralSecurityException, so this catch has to come
            // first, or a malformed signature would throw instead of returning false.
            return false;
        } catch (GeneralSecurityException e) {
            throw new BaseSecurityException(e);
        }
    }

}
