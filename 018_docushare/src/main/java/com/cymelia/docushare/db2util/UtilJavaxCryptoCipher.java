package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * UtilCipher implementation using the javax.crypto package.
 * 
 * This implementation can be used to:
 *	<UL>
 *		<LI>encrypt/decrypt buffers of data</LI>
 *		<LI>encrypt/decrypt buffers of data with the use of a specified cache for the return of the output data</LI>
 *		<LI>encrypt/decrypt streams of data</LI>
 *	</UL>
 * <P>
 * When a UtilJavaxCryptoCipher is created, the caller must provide:
 *	<UL>
 *		<LI>a transformation to use for encryption</LI>
 *		<LI>a SecretKey with the key to use for encryption</LI>
 *		<LI>an IvParameterSpec for the algorithm</LI>
 *	</UL> 
 * </P>	
 *
 * @see UtilCipher
 */
public class UtilJavaxCryptoCipher implements UtilCipher 
{
	static String footprint = "$Revision:   1.0.3.0  $";

	/** Cipher object for encryption. */
	private Cipher encryptor;

	/** Cipher object for decryption. */
	private Cipher decryptor;

	/** Key and IV, kept to reset a cipher that a stream left mid-way. */
	private SecretKey key;
	private IvParameterSpec algParamSpec;

	/** Initial size of the cache. */
	private static final int CACHE_SIZE = 1024;

	/** Chunk size for encrypting/decrypting streams. */
	private static final int CHUNK_SIZE = 4096;

	/** Cache for encrypt/decrypt operations. */
	private byte[] cache;

	/** Chunks of bytes. */
	private byte[] chunkIn;
	private byte[] chunkOut;

	/**
	 * Constructor for UtilJavaxCryptoCipher objects.
	 *
	 * @param aXformName		the name of the transformation to be used by the encryption/decryption, must be valid for javax.crypto.
	 * @param key						the secret key to be used by the encryption.
	 * @param algParamSpec	the algorithm parameter specification.
	 */
	public UtilJavaxCryptoCipher(String aXformName, SecretKey key, IvParameterSpec algParamSpec) throws UtilException
	{
		try
		{
			// Separate Cipher instances, both built with the same key and IV, keep encryption and
			// decryption state apart; each doFinal resets its cipher to that same IV.
			encryptor = Cipher.getInstance(aXformName);
			encryptor.init(Cipher.ENCRYPT_MODE, key, algParamSpec);
			decryptor = Cipher.getInstance(aXformName);
			decryptor.init(Cipher.DECRYPT_MODE, key, algParamSpec);
			this.key = key;
			this.algParamSpec = algParamSpec;
		}
		catch (NoSuchPaddingException e)
		{
			// Every construction failure is reported with code 1040, CIPHER_CREATION_FAILED; the
			// message names only the exception type.
			throw new UtilException(UtilLocalMessages.CIPHER_CREATION_FAILED, "NoSuchPaddingException");
		}
		catch (InvalidKeyException e)
		{
			throw new UtilException(UtilLocalMessages.CIPHER_CREATION_FAILED, "InvalidKeyException");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new UtilException(UtilLocalMessages.CIPHER_CREATION_FAILED, "NoSuchAlgorithmException");
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new UtilException(UtilLocalMessages.CIPHER_CREATION_FAILED, "InvalidAlgorithmParameterException");
		}

		// The cache is allocated only after both ciphers initialize, so a failed constructor never
		// leaves a half-built object; setCache may replace it later.
		cache = new byte[CACHE_SIZE];
	}

	public byte[] encrypt(byte[] unencrypted) throws UtilException
	{
		try
		{
			return encryptor.doFinal(unencrypted);
		}

		catch (IllegalBlockSizeException e)
		{
			// Encryption failures use 1041, ENCRYPTION_FAILED, and decryption failures use 1042,
			// DECRYPTION_FAILED, matching UtilLocalMessages.
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "IllegalBlockSizeException");
		}

		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "BadPaddingException");
		}
	}

	public byte[] encrypt(byte[] unencrypted, int unencryptedOffset, int unencryptedLen, int[] encryptedLen) throws UtilException
	{
		// The array is sized by getOutputSize, an upper bound, so its length can exceed the real
		// output; only encryptedLen[0] bytes are valid.
		byte[] encrypted = new byte[encryptor.getOutputSize(unencryptedLen)];

		try
		{
			int theEncryptedLen = encryptor.doFinal(unencrypted, unencryptedOffset, unencryptedLen, encrypted);
			encryptedLen[0] = theEncryptedLen;
		}

		catch (ShortBufferException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "ShortBufferException");
		}

		catch (IllegalBlockSizeException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "IllegalBlockSizeException");
		}

		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "BadPaddingException");
		}

		return encrypted;
	}

	public byte[] encryptCached(byte[] unencrypted, int unencryptedOffset, int unencryptedLen, int[] encryptedLen) throws UtilException
	{
		int encryptedBufLen = encryptor.getOutputSize(unencryptedLen);
		byte[] encrypted;

		// getOutputSize may exceed the real output length, so the choice between cache and a new
		// array uses that upper bound, not the bytes actually written.
		if (encryptedBufLen <= cache.length)
		{
			encrypted = cache;
		}

		else
		{
			encrypted = new byte[encryptedBufLen];
		}

		try
		{
			int theEncryptedLen = encryptor.doFinal(unencrypted, unencryptedOffset, unencryptedLen, encrypted);
			encryptedLen[0] = theEncryptedLen;
		}

		catch (ShortBufferException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "ShortBufferException");
		}

		catch (IllegalBlockSizeException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "IllegalBlockSizeException");
		}

		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "BadPaddingException");
		}

		// The returned array is the shared cache whenever the output fits, so its contents are
		// overwritten by the next cached call; copy the first encryptedLen[0] bytes before calling
		// again.
		return encrypted;  // cached (shared) array
	}


	public byte[] decrypt(byte[] encrypted) throws UtilException
	{
		try
		{
			return decryptor.doFinal(encrypted);
		}
		
		catch (IllegalBlockSizeException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "IllegalBlockSizeException");
		}
		
		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "BadPaddingException");
		}
	}
	
	public byte[] decrypt(byte[] encrypted, int encryptedOffset, int encryptedLen, int[] decryptedLen) throws UtilException
	{
		// getOutputSize is an upper bound that, with padding, can be larger than the plaintext;
		// callers must read decryptedLen[0], not the array length.
		byte[] decrypted = new byte[decryptor.getOutputSize(encryptedLen)];
	
		try
		{
			int theDecryptedLen = decryptor.doFinal(encrypted, encryptedOffset, encryptedLen, decrypted);
			decryptedLen[0] = theDecryptedLen;
		}
	
		catch (ShortBufferException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "ShortBufferException");
		}
	
		catch (IllegalBlockSizeException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "IllegalBlockSizeException");
		}
	
		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "BadPaddingException");
		}
	
		return decrypted;
	}
	
	public byte[] decryptCached(byte[] encrypted, int encryptedOffset, int encryptedLen, int[] decryptedLen) throws UtilException
	{
		int decryptedBufLen = decryptor.getOutputSize(encryptedLen);
		byte[] decrypted;
	
		if (decryptedBufLen <= cache.length)
		{
			decrypted = cache;
		}
	
		else
		{
			decrypted = new byte[decryptedBufLen];
		}
	
		try
		{
			int theDecryptedLen = decryptor.doFinal(encrypted, encryptedOffset, encryptedLen, decrypted);
			decryptedLen[0] = theDecryptedLen;
		}
	
		catch (ShortBufferException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "ShortBufferException");
		}
	
		catch (IllegalBlockSizeException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "IllegalBlockSizeException");
		}
	
		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "BadPaddingException");
		}
	
		// Shared cache array as in encryptCached; a later cached call on this object overwrites
		// it.
		return decrypted;  // cached (shared) array
	}
	
	public int encrypt(InputStream unencryptedStream, int unencryptedStreamByteCount, OutputStream encryptedStream) throws UtilException
	{
		if (chunkIn == null)
		{
			chunkIn = new byte[CHUNK_SIZE];
		}

		if (chunkOut == null)
		{
			chunkOut = new byte[CHUNK_SIZE];
		}

		try
		{
			int encryptedByteCount = 0;
			
			while (unencryptedStreamByteCount > 0)
			{
				// A read of -1 at end of stream resets the cipher and is reported as an IOException,
				// so the stream must hold at least the stated byte count.
				int numUnencryptedBytes = unencryptedStream.read(chunkIn, 0, Math.min(CHUNK_SIZE, unencryptedStreamByteCount));
				if (numUnencryptedBytes < 0)
				{
					encryptor.init(Cipher.ENCRYPT_MODE, key, algParamSpec);
					throw new IOException("Unexpected end of stream");
				}
				// chunkOut is CHUNK_SIZE bytes, the same as chunkIn, so an update that carries
				// over buffered bytes and produces more than 4096 bytes raises
				// ShortBufferException.
				int encryptedBytesRead = encryptor.update(chunkIn, 0, numUnencryptedBytes, chunkOut);
				if (encryptedBytesRead > 0)
				{
					encryptedStream.write(chunkOut, 0, encryptedBytesRead);
					encryptedByteCount += encryptedBytesRead;
				}
				// The loop stops once the count reaches zero; reads never ask for more than the
				// remaining count, so no bytes past it are consumed.
				unencryptedStreamByteCount -= numUnencryptedBytes;
			}
			
			// doFinal flushes the last partial block and padding into chunkOut from offset 0 and
			// resets the cipher for the next call.
			int encryptedBytesRead = encryptor.doFinal(chunkOut, 0);
			if (encryptedBytesRead > 0)
			{
				encryptedStream.write(chunkOut, 0, encryptedBytesRead);
				encryptedByteCount += encryptedBytesRead;
			}
			
			return encryptedByteCount;
		}

		catch (ShortBufferException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "ShortBufferException");
		}

		catch (IllegalBlockSizeException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "IllegalBlockSizeException");
		}

		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "BadPaddingException");
		}

		catch (IOException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "IOException");
		}

		catch (GeneralSecurityException e)
		{
			throw new UtilException(UtilLocalMessages.ENCRYPTION_FAILED, "GeneralSecurityException");
		}
	}
	
	public int decrypt(InputStream encryptedStream, int encryptedStreamByteCount, OutputStream decryptedStream) throws UtilException
	{
		if (chunkIn == null)
		{
			chunkIn = new byte[CHUNK_SIZE];
		}

		if (chunkOut == null)
		{
			chunkOut = new byte[CHUNK_SIZE];
		}

		try
		{
			int decryptedByteCount = 0;
			
			while (encryptedStreamByteCount > 0)
			{
				// The same end-of-stream and chunk-size rules as the encrypting stream method
				// apply here.
				int numEncryptedBytes = encryptedStream.read(chunkIn, 0, Math.min(CHUNK_SIZE, encryptedStreamByteCount));
				if (numEncryptedBytes < 0)
				{
					decryptor.init(Cipher.DECRYPT_MODE, key, algParamSpec);
					throw new IOException("Unexpected end of stream");
				}
				int decryptedBytesRead = decryptor.update(chunkIn, 0, numEncryptedBytes, chunkOut);
				if (decryptedBytesRead > 0)
				{
					decryptedStream.write(chunkOut, 0, decryptedBytesRead);
					decryptedByteCount += decryptedBytesRead;
				}
				encryptedStreamByteCount -= numEncryptedBytes;
			}
			
			// Padding is checked here, so a corrupt stream, or a count that cuts it short, fails only
			// at this step, after earlier plaintext has already been written out.
			int decryptedBytesRead = decryptor.doFinal(chunkOut, 0);
			if (decryptedBytesRead > 0)
			{
				decryptedStream.write(chunkOut, 0, decryptedBytesRead);
				decryptedByteCount += decryptedBytesRead;
			}
			
			return decryptedByteCount;
		}

		catch (ShortBufferException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "ShortBufferException");
		}

		catch (IllegalBlockSizeException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "IllegalBlockSizeException");
		}

		catch (BadPaddingException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "BadPaddingException");
		}

		catch (IOException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "IOException");
		}

		catch (GeneralSecurityException e)
		{
			throw new UtilException(UtilLocalMessages.DECRYPTION_FAILED, "GeneralSecurityException");
		}
	}
	
	public void setCache(byte[] aCache)
	{
		// A smaller array only makes more outputs fall back to fresh allocations; a null array
		// makes the cached methods throw NullPointerException when they read its length.
		cache = aCache;
	}
		
}
