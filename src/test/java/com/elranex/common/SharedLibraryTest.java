/*
 * Checks three shared helpers. A SignedToken built with an RSA private key must read back its uid,
 * aid, client id and client type with the matching public key, and must reject a copy with a
 * changed body or a changed character. SignatureGenerator's result must not depend on the order of
 * the parameters, but must change with a value or with the secret. TMBase64Util must decode its
 * own output for input lengths 0 through 6.
 */
package com.elranex.common;

import static org.junit.Assert.*;

import com.elranex.android.common.http.SignatureGenerator;
import com.elranex.common.location.pojo.ClientType;
import com.elranex.common.server.security.exception.BaseSecurityException;
import com.elranex.common.server.security.user.token.SignedToken;
import com.elranex.common.server.security.user.token.TMBase64Util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SharedLibraryTest {

	@Test
	public void signedTokenParsesBackWithThePublicKeyAndRejectsAnyChange() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String cipher = new SignedToken(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()), "RSA",
				"7", "3", "device-1", ClientType.MOBILE).toCipherString();

		SignedToken token = new SignedToken(publicKey, "RSA", cipher);
		assertEquals(Arrays.asList("7", "3", "device-1", ClientType.MOBILE),
				Arrays.asList(token.getUid(), token.getAid(), token.getClientId(), token.getClientType()));

		char[] signatureChanged = cipher.toCharArray();
		// Sets the character at index 5 to 'B' if it was 'A' and to 'A' otherwise, so the text
		// always differs from the issued cipher.
		signatureChanged[5] = signatureChanged[5] == 'A' ? 'B' : 'A';
		// Only a BaseSecurityException counts as a rejection; any other exception fails the test,
		// and so does acceptance, because fail throws an AssertionError that this catch does not
		// take.
		for (String changed : new String[] { cipher.replace("device-1", "device-2"), new String(signatureChanged) }) {
			try {
				new SignedToken(publicKey, "RSA", changed);
				fail("accepted " + changed);
			} catch (BaseSecurityException expected) {
			}
		}
	}

	@Test
	public void signatureIgnoresParamOrderButNotValuesOrSecret() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// A key with a null value is included on both sides, so generate must handle it the same
		// way in either order.
		params.put("appkey", null);
		params.put("taskId", "12");
		params.put("token", "a b&c");
		Map<String, String> reversed = new LinkedHashMap<String, String>();
		reversed.put("token", "a b&c");
		reversed.put("taskId", "12");
		reversed.put("appkey", null);
		String sign = SignatureGenerator.generate("/ra/task/start", params, "secret");

		assertEquals(sign, SignatureGenerator.generate("/ra/task/start", reversed, "secret"));
		assertNotEquals(sign, SignatureGenerator.generate("/ra/task/start", params, "secret2"));
		// The same map now differs in one value only, so the signature alone must change.
		reversed.put("taskId", "13");
		assertNotEquals(sign, SignatureGenerator.generate("/ra/task/start", reversed, "secret"));
	}

	@Test
	public void tmBase64DecodesWhatItEncodesForEveryLengthModThree() {
		// Lengths 0 through 6 give each remainder of the length by three (0, 1 and 2) at least
		// twice, empty input included.
		for (int length = 0; length < 7; length++) {
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++) {
				// Gives bytes -128, -31, 66, then 163, 260 and 357, which wrap to -93, 4 and 101,
				// so the input mixes negative and positive bytes.
				data[i] = (byte) (i * 97 - 128);
			}
			assertArrayEquals(data, TMBase64Util.decodeBuffer(TMBase64Util.encode(data)));
		}
	}
}
