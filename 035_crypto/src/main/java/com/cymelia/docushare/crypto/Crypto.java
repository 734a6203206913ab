/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, over byte arrays, streams or
 * files. Each encryption draws a fresh 16-byte IV from GenerateIV and writes it ahead of the
 * ciphertext, and each decryption reads those leading 16 bytes back as the IV. The constructors
 * only fix the key; every call re-initializes the one shared Cipher, so an instance must run one
 * operation at a time.
 */
package com.cymelia.docushare.crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{
	private Cipher cipher;

	private Key key;

	/**
	 * Length of every IV written and read, equal to the 16-byte AES block; the offsets in
	 * extractIV and extractIdata depend on it.
	 */
	private static int IVLength = 16;

	private static final int data[] = { };

	public Crypto()
	{
		try
		{
			key = new SecretKeySpec(CryptoUtils
					.toByteArray(cumulativeKeyHex()), "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}
	
	public Crypto(byte[] secretKey)
	{
		try
		{
			// SecretKeySpec does not check AES key lengths; a key that is not 16, 24 or 32 bytes
			// fails only at the first cipher.init, as a CryptoException.
			key = new SecretKeySpec(secretKey, "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	public Crypto(String secretKey)
	{
		try
		{
			key = new SecretKeySpec(CryptoUtils.toByteArray(secretKey), "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	public void encrypt(String infileName, String outfileName)
	{
		try
		{
			// get IV
			byte[] iv = new GenerateIV().getIV(IVLength);

			// initialize cipher
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

			InputStream fis = new BufferedInputStream(new FileInputStream(
					infileName));
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(
					outfileName));

			// crypt draws its own IV, reinitializes the cipher and writes that IV as the first 16
			// bytes of the output file.
			crypt(fis, dos, cipher, Cipher.ENCRYPT_MODE);

			fis.close();
			dos.close();
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	public void encrypt(InputStream is, OutputStream os)
	{
		try
		{
			// get IV
			byte[] iv = new GenerateIV().getIV(IVLength);

			// initialize cipher
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

			// The caller's streams are left open, and this wrapper adds no buffering, so nothing
			// needs flushing here.
			DataOutputStream out = new DataOutputStream(os);
			crypt(is, out, cipher, Cipher.ENCRYPT_MODE);
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	public byte[] encrypt(byte[] input) throws Exception
	{
		byte[] result = null;
		try
		{
			// get IV
			byte[] iv = new GenerateIV().getIV(IVLength);

			// initialize cipher
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

			// pre pend IV
			result = prependIV(iv, cipher.doFinal(input));
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
		return result;
	}

	public byte[] decrypt(byte[] input)
	{
		byte[] result = null;

		try
		{
			// Parse out IV from input
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(
					extractIV(input)));
			// Input shorter than 16 bytes fails in extractIV, and a wrong key or damaged data
			// usually fails in doFinal on the padding; both surface as CryptoException.
			result = cipher.doFinal(extractIdata(input));
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
		return result;
	}

	public void decrypt(String infile, String outfile)
	{
		try
		{
			// open input and output files
			InputStream in = new FileInputStream(infile);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(outfile)));

			crypt(in, out, cipher, Cipher.DECRYPT_MODE);
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	private void crypt(InputStream is, OutputStream os, Cipher cipher, int mode)
	{
		int inLength = 0;
		boolean more = true;
		byte[] iv = new byte[IVLength];
		try
		{
			if (mode == Cipher.ENCRYPT_MODE)
			{
				// get IV
				iv = new GenerateIV().getIV(IVLength);
				// initialize cipher
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
				os.write(iv, 0, iv.length);
			}
			else
			{
				// Read IV into iv
				is.read(iv);
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			}

			int blockSize = cipher.getBlockSize();
			// Sized for one update call, which may return one block plus anything the cipher
			// already holds.
			int outputSize = cipher.getOutputSize(blockSize);
			byte[] inBytes = new byte[blockSize];
			byte[] outBytes = new byte[outputSize];

			// Whole blocks go to update, and the first short read ends the loop. In decrypt mode
			// update may return fewer bytes, because the cipher keeps the last block back for
			// doFinal to strip the padding.
			while (more)
			{
				inLength = is.read(inBytes);
				if (inLength == blockSize)
				{
					int outLength = cipher.update(inBytes, 0, blockSize,
							outBytes);
					os.write(outBytes, 0, outLength);
				}
				else
				{
					more = false;
				}
			}
			// A 40-byte input gives two updates, then doFinal pads the last 8 bytes: 16 IV + 48
			// ciphertext. A 32-byte input ends with read returning -1, so doFinal() emits a full
			// padding block: also 16 + 48.
			if (inLength > 0)
				outBytes = cipher.doFinal(inBytes, 0, inLength);
			else
				outBytes = cipher.doFinal();
			os.write(outBytes);
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	private static byte[] prependIV(byte[] iv, byte[] input)
	{
		byte[] result = null;
		try
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(iv);
			outputStream.write(input);
			result = outputStream.toByteArray();
			outputStream.close();
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
		return result;
	}

	private static byte[] extractIV(byte[] input)
	{
		byte[] iv = null;
		try
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(input, 0, IVLength);
			iv = outputStream.toByteArray();
			outputStream.close();
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
		return iv;
	}

	private static byte[] extractIdata(byte[] input)
	{
		byte[] data = null;
		try
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(input, IVLength, (input.length - IVLength));
			data = outputStream.toByteArray();
			outputStream.close();
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
		return data;
	}

	// Builds the default key as hex from the running sums of data
	private String cumulativeKeyHex()
	{
		StringBuilder sb = new StringBuilder();
		// data may hold at most 32 entries, one running sum each.
		int xdata[] = new int[32];
		for (int i = 0; i < data.length; i++)
		{
			if (i == 0)
				xdata[i] = data[i];
			else
			{
				// For values 1, 2, 3 the sums are 1, 3, 6; int addition wraps on overflow.
				int k = xdata[i - 1] + data[i];
				xdata[i] = k;
			}
			sb.append(CryptoUtils.toHexString(xdata[i]));
		}
		return sb.toString();
	}

}
