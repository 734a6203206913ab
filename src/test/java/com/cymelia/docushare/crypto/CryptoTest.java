package com.cymelia.docushare.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Stored secrets are hex text of the 16-byte IV followed by the AES/CBC cipher text; Crypto
 * splits them and gives back the clear text.
 */
public class CryptoTest {

	/**
	 * 32 hex digits give a 16-byte key, so the cipher is AES-128.
	 */
	private static final String KEY = "00112233445566778899aabbccddeeff";

	@Test
	public void decryptsAStoredValue() throws Exception {
		// A fixed IV lets the stored value be built here without Crypto.encrypt, so decrypt is
		// checked on its own.
		byte[] iv = CryptoUtils.toByteArray("0f0e0d0c0b0a09080706050403020100");
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoUtils.toByteArray(KEY), "AES"),
				new IvParameterSpec(iv));
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		stored.write(iv);
		// The accented letter is two bytes in UTF-8, so the clear text is not plain ASCII.
		stored.write(aes.doFinal("db-password \u00e9".getBytes("UTF-8")));
		String hex = CryptoUtils.toHexString(stored.toByteArray());

		byte[] clear = new Crypto(KEY).decrypt(CryptoUtils.toByteArray(hex));

		assertEquals("db-password \u00e9", new String(clear, "UTF-8"));
	}

	/** Each encryption draws a fresh IV, which the stored value carries for its decryption. */
	@Test
	public void encryptedValueDecryptsBack() throws Exception {
		Crypto crypto = new Crypto(KEY);
		byte[] first = crypto.encrypt("db-password".getBytes("UTF-8"));
		byte[] second = crypto.encrypt("db-password".getBytes("UTF-8"));

		// The first 16 bytes are the IV, so two encryptions of the same text must differ there.
		assertFalse(Arrays.equals(Arrays.copyOf(first, 16), Arrays.copyOf(second, 16)));
		assertEquals("db-password", new String(new Crypto(KEY).decrypt(first), "UTF-8"));
		assertEquals("db-password", new String(new Crypto(KEY).decrypt(second), "UTF-8"));
	}
}
