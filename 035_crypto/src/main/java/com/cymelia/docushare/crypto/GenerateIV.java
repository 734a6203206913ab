/*
 * Produces random byte arrays used as IVs. One SecureRandom, shared by all instances, is created
 * by the first constructor call and also given the clock time as seed.
 */
package com.cymelia.docushare.crypto;

import java.security.SecureRandom;

public class GenerateIV
{
	private static SecureRandom random = null;
	private byte[] salt = null;

	public GenerateIV()
	{
		try
		{
			if (random == null)
			{
				random = new SecureRandom();
				random.setSeed(System.currentTimeMillis());
			}
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}
	public byte[] getIV(int size)
	{
		try
		{
			// Each call makes a new array, so arrays returned earlier are not overwritten.
			salt = new byte[size];
			random.nextBytes(salt);
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
		return salt;
	}
	
}
