// Stand-in for Alipay's SDK: it always answers unpaid.
package com.lanletro.alipay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

// No key: the "signature" is a SHA-1 digest of the content.
public class Rsa {
	public static String sign(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
