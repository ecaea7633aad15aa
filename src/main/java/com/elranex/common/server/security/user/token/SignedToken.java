/*
 * Builds and checks signed tokens. The first constructor joins creation time, uid, aid, clientId
 * and client-type code with '___', signs that text with a private key using the static RSA and
 * SHA1WithRSA defaults, encodes the signature with TMBase64Util and prefixes it. The second
 * constructor splits such a string, verifies the signature with a public key and only then fills
 * the inherited fields. The algorithm argument is only stored in tokenAlgorithm.
 */
package com.elranex.common.server.security.user.token;

import com.elranex.common.location.pojo.ClientType;
import com.elranex.common.server.security.exception.BaseSecurityException;
import com.elranex.common.server.security.user.Token;
import com.elranex.common.server.security.util.SignatureUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class SignedToken extends Token {

    private static final long serialVersionUID = 4763458331795501666L;

    private static final String STR_FLAG = "___";

    private static SignatureUtils.AsymmetricAlgorithm defaultAsymmetricAlgorithm = SignatureUtils.AsymmetricAlgorithm.RSA;

    private static SignatureUtils.SignatureAlgorithm defaultSignatureAlgorithm = SignatureUtils.SignatureAlgorithm.SHA1WithRSA;

    protected String tokenKey;

    protected String tokenAlgorithm;

    private String tokenCipherString;

    public SignedToken(String privateKey, String algorithm, String uid, String aid, String clientId,
            ClientType clientType) {

        super(uid, aid, clientId, clientType);
        this.tokenKey = privateKey;
        this.tokenAlgorithm = algorithm;

        // Payload shape: ___<millis>___u1___a1___c1___0 for a WEB client; it starts with the
        // separator, so once the encoded signature is prepended, splitting leaves the signature
        // alone at index 0.
        String tokenString = STR_FLAG + new Date().getTime() + STR_FLAG + uid + STR_FLAG + aid + STR_FLAG
                + clientId + STR_FLAG + clientType.getCode();

        try {
            this.tokenCipherString = SignatureUtils.signByPrivateKey(defaultAsymmetricAlgorithm,
                    defaultSignatureAlgorithm, tokenString.getBytes(), privateKey);

            this.tokenCipherString = TMBase64Util.encode(this.tokenCipherString.getBytes("UTF-8") );
            this.tokenCipherString = this.tokenCipherString + tokenString;
        } catch (Exception e) {
            throw new BaseSecurityException(e);
        }
    }

    public SignedToken(String publicKey, String algorithm, String token) {

        this.tokenKey = publicKey;
        this.tokenAlgorithm = algorithm;

        // Segments are positional (0 signature, 1 time, 2 uid, 3 aid, 4 clientId, 5 client-type
        // code), so a field containing '___' shifts every later segment.
        String[] tokenSegments = token.split(STR_FLAG);
        String tokenSignatureString = tokenSegments[0];
        String decodedSignature;
        try {
            decodedSignature = new String(TMBase64Util.decodeBuffer(tokenSignatureString), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new BaseSecurityException("unsupport UTF-8 encoding");
        }

        // drop the tokenSignatureString
        String tokenString = token.substring(token.indexOf(STR_FLAG), token.length());

        boolean isValid = SignatureUtils.verifyByPublicKey(defaultAsymmetricAlgorithm, defaultSignatureAlgorithm,
                publicKey, decodedSignature, tokenString);
        if (!isValid) {
            throw new BaseSecurityException("verify token failed");
        }

        // Fields are set only after verification passes; a malformed number or a client-type code
        // out of range throws an unchecked exception here.
        this.createdTime = Long.parseLong(tokenSegments[1]);
        this.uid = tokenSegments[2];
        this.aid = tokenSegments[3];
        this.clientId = tokenSegments[4];
        this.clientType = ClientType.parse(Integer.parseInt(tokenSegments[5]));

    }

    @Override
    public String toCipherString() {
        return tokenCipherString.replace("\n", "");
    }

}
