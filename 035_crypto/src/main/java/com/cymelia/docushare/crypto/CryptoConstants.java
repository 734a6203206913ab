/*
 * Algorithm names and sizes shared within the package: AES in CBC/PKCS5 mode, 128-bit keys, and
 * SHA-256 as HashCipher's default digest.
 */
package com.cymelia.docushare.crypto;

public class CryptoConstants
{
	final static String SymmetricKeyAlgorithm = "AES";
	final static String SymmetricCipherAlgorithm = "AES/CBC/PKCS5Padding";
	final static int    SymmetricKeySize = 128;
	
	final static String PBEEncryptionAlgorithm = "";
	final static int count = 20;
	final static byte[] salt = { };
	
	final static String MessageDigestAlgorithm = "SHA-256";
	
	final static String RandomAlgorithm = "";
	final static String SignatureAlgorithm = "";
}
