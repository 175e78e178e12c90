package com.obsatro.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of request values with the server's public key (RSA/ECB/PKCS1Padding). Text
 * longer than one block is encrypted block by block; the joined blocks are Base64 encoded.
 */
public class RsaJiami {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChBT/rSmpbAV3QrSqmmEnUVKN/1j3J6g0jLMw3o9Y7It+c1NVTpRPnxLBZ5dv6fiwkxyI3VEo2TyO3iDlDKxjONagYVgLpWi3ShvRmNNZ23q+L8lb5a9G+7h3cnh6yv4x59SXwyUohatxs8aUZfR+BNTGJL4tN8iGYC/NJjxqmMwIDAQAB";

	/** 1024-bit key: 128 bytes a block, of which PKCS#1 padding takes 11. */
	private static final int MAX_ENCRYPT_BLOCK = 117;

	public static String encryptByPublic(String content) {
		try {
			// The key is parsed again on every call.
			byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// UTF-8 bytes: a Chinese character takes 3 of them. For example, 300 bytes form blocks
			// of 117, 117 and 66. That gives 3 × 128 = 384 bytes, or 512 Base64 characters.
			byte[] data = content.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty content produces no block and an empty result.
			for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
				out.write(cipher.doFinal(data, offset,
						Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
			}
			// NO_WRAP keeps the text on one line for URLs. PKCS#1 padding is random, so equal
			// inputs give different outputs.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Checked errors are wrapped, so callers only see a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
