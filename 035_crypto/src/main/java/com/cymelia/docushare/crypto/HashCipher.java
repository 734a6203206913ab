/*
 * Wraps a MessageDigest, SHA-256 unless another algorithm is named. Callers feed bytes through
 * update, then encrypt returns the digest and resets it, so the instance can hash the next
 * message.
 */
package com.cymelia.docushare.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashCipher
{
	private MessageDigest md;

	public HashCipher()
	{
		try
		{
			md = MessageDigest.getInstance(CryptoConstants.MessageDigestAlgorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptoException(e);
		}
	}
	
	public HashCipher(String algorithm)
	{
		try
		{
			md = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptoException(e);
		}
	}

	public void update(byte[] message)
	{
		md.update(message);
	}

	public byte[] encrypt()
	{
		return md.digest();
	}
}
