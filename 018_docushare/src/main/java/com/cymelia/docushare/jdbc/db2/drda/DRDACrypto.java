package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilDataConversions;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client side of a Diffie-Hellman exchange over 256-bit numbers, followed by DES/CBC encryption
 * with a key and IV taken from the shared secret. Expected order: getConnectionKey, set
 * serverPubKeyBytes, getSharedSessionKey, deriveDESKey and deriveDESInitVector, then encrypt or
 * decrypt.
 */
public class DRDACrypto
{
	private static String footprint = "$Revision:   1.8.1.0  $";

	// large prime
	private static final byte[] largePrimeBytes = { 
		(byte) 0xc6,(byte) 0x21,(byte) 0x12,(byte) 0xd7,
		(byte) 0x3e,(byte) 0xe6,(byte) 0x13,(byte) 0xf0,
		(byte) 0x94,(byte) 0x7a,(byte) 0xb3,(byte) 0x1f,
		(byte) 0xf, (byte) 0x68,(byte) 0x46,(byte) 0xa1,
		(byte) 0xbf,(byte) 0xf5,(byte) 0xb3,(byte) 0xa4,
		(byte) 0xca,(byte) 0xd, (byte) 0x60,(byte) 0xbc,
		(byte) 0x1e,(byte) 0x4c,(byte) 0x7a,(byte) 0xd, 
		(byte) 0x8c,(byte) 0x16,(byte) 0xb3,(byte) 0xe3 
	};
	/**
	 * Signum 1 reads the bytes as an unsigned magnitude, so the leading 0xc6 does not make the
	 * value negative.
	 */
	private BigInteger largePrime = new BigInteger(1, largePrimeBytes);

	// This is the base used (in clear) to generate client and
	// server public keys
	private static final byte[] generatorBytes = { 
		 (byte) 0x46, (byte) 0x90, (byte) 0xfa, (byte) 0x1f,
		 (byte) 0x7b, (byte) 0x9e, (byte) 0x1d, (byte) 0x44,
		 (byte) 0x42, (byte) 0xc8, (byte) 0x6c, (byte) 0x91,
		 (byte) 0x14, (byte) 0x60, (byte) 0x3f, (byte) 0xde,
		 (byte) 0xcf, (byte) 0x7,  (byte) 0x1e, (byte) 0xdc,
		 (byte) 0xec, (byte) 0x5f, (byte) 0x62, (byte) 0x6e,
		 (byte) 0x21, (byte) 0xe2, (byte) 0x56, (byte) 0xae,
		 (byte) 0xd9, (byte) 0xea, (byte) 0x34, (byte) 0xe4
	};
	private BigInteger generator = new BigInteger(1, generatorBytes);

	// Server public key and its byte representation
	public  BigInteger serverPublicKey;
	public byte [] serverPubKeyBytes;

	// Client public key
	private BigInteger clientPublicKey;
	// Client private key - do not expose this
	private BigInteger clientPrivateKey;

	// Shared secret is generated from the server public key and
	// the client private key 
	private BigInteger sharedSecret;

	// DES key and init vector are derived from shared secret
	private byte [] DESKey;
	private byte [] DESInitVector;

	//Objects used to encrypt and decrypt
	public Cipher encryptCipher;
	public Cipher decryptCipher;
	IvParameterSpec initVectorSpec;
	SecretKeySpec secretkeyspec;

	private boolean updateCipherInitialized = false;

	private DRDACommunication comm;

	public DRDACrypto (DRDACommunication comm) throws SQLException{
		try
		{			
			this.comm = comm;

			// PKCS5 padding makes output a multiple of 8 and 1 to 8 bytes longer, e.g. 5 bytes
			// become 8 and 8 become 16.
			encryptCipher = Cipher.getInstance ("DES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance ("DES/CBC/PKCS5Padding");		
		}
		catch (java.lang.SecurityException e)
		{
			throw comm.exceptions.getException (e);
		}
		catch (Exception e)
		{
			throw comm.exceptions.getException (e);
		}
	}


	public  void setInitVector (IvParameterSpec initVectorSpec)
	{
		this.initVectorSpec = initVectorSpec;
	}

	public	void setSecretKey (SecretKeySpec secretkeyspec)
	{
		this.secretkeyspec =  secretkeyspec;
	}

	public	byte[] getConnectionKey ()
	{
		// An 80-bit value whose toByteArray is 10 bytes, or 11 when a zero sign byte leads.
		BigInteger secrand = new BigInteger (80,new SecureRandom ());
		//final client private key
		byte[] clientPrivateKeyBytes = new byte[32];

		//making sure that the no. of bytes is at least 10
		while (secrand.toByteArray ().length < 10) {
			secrand = new BigInteger (80, new SecureRandom ());
		}
		//Generate a client private key
		System.arraycopy (secrand.toByteArray (), 0, clientPrivateKeyBytes, 22, 10);
		clientPrivateKey = new BigInteger (1, clientPrivateKeyBytes);

		//Generate client public key using client private key, generator,
		//and large prime number

		clientPublicKey = generator.modPow (clientPrivateKey, largePrime);

		//return as a byte array
		return getKeyBytes (clientPublicKey);
	}

	// The client determines the shared secret to be the
	// serverPublicKey**clientPrivateKey (mod prime).
	public	byte[] getSharedSessionKey ()
	{

		//construct the server public key from its byte representation
		serverPublicKey = new BigInteger (1, serverPubKeyBytes);
		// Needs getConnectionKey to have run first and serverPubKeyBytes to be set.
		sharedSecret = serverPublicKey.modPow (clientPrivateKey, largePrime);

		//return as a byte array
		return getKeyBytes (sharedSecret);

	}

	// derive 8 byte DES key from shared secret
	public byte[] deriveDESKey (byte[] sharedKeyBytes)
	{		
		byte [] tmpKeyArray = new byte [8];

		int tmpByte;
		int count;
		byte parityBit;

		for (int i = 0; i < 8; i++)
		{
			// count the set bits among the upper 7 bits and set the
			// low bit so that each key byte has odd parity
			count = 0;
			// Reads bytes 12 to 19, so sharedKeyBytes needs at least 20 bytes.
			tmpByte = sharedKeyBytes[i + 12];
			for (int j = 0; j < 7; j++)
			{
				// The cast keeps only bit 7 of the shifted value, so seven shifts count bits 7 to
				// 1 and sign extension has no effect.
				if (((byte) (tmpByte & ~0x7F)) == ((byte) 0x80))
					count++;
				tmpByte <<= 1;
			}
			// Sets the low bit so each byte has odd parity, e.g. 0x12 has two set bits above bit
			// 0, giving 0x13.
			parityBit = ((count & 1) == 1) ? ((byte) 0x00) : ((byte) 0x01);
			tmpKeyArray[i] = (byte) (((byte) (sharedKeyBytes[i + 12] & ~0x01) | parityBit));
		}

		DESKey = tmpKeyArray;

		//generate secretKeySpec
		secretkeyspec = new SecretKeySpec (DESKey, "DES");

		return DESKey;

	}

	public byte[] deriveDESInitVector (byte[] sharedKeyBytes)
	{
		byte [] tmpKeyArray = new byte [8];

		// take 8 bytes from the middle of the shared key, or
		// zero-pad a key shorter than 8 bytes
		int skb_size = sharedKeyBytes.length;
		if (skb_size < 8)
		{
			for (int i = 0; i < 8; i++)
			{
				if (i <= skb_size - 1)
					tmpKeyArray[i] = sharedKeyBytes[i];
				else
					tmpKeyArray[i] = 0;
			}
		}
		else
		{
			// For a 32-byte shared key this is 12, so bytes 12 to 19 are used; lengths 8 and 9
			// start at 0.
			int starting_point = (skb_size / 2) - 4;
			for (int i = 0; i < 8; i++)
			{
				tmpKeyArray[i] =  sharedKeyBytes[i + starting_point];
			}
		}
		DESInitVector = tmpKeyArray;

		initVectorSpec = new IvParameterSpec (DESInitVector);
		return DESInitVector;
	}

	public byte[] DES_Encrypt (String inString, UtilTransliterator xlt) throws SQLException
	{
		byte[] encString;
		byte[] inBuf;

		try{          
			inBuf = xlt.encode (inString);

			// Re-initializing before each message restarts CBC chaining from the IV, so every
			// message is encrypted independently.
			encryptCipher.init (Cipher.ENCRYPT_MODE, secretkeyspec, initVectorSpec);
			encString = encryptCipher.doFinal (inBuf);
		}
		catch (Exception e)
		{
			String [] args = new String [1];
			args [0] = e.getMessage ();
			// Every cipher or transliteration failure is reported as error 7107 carrying the
			// original message.
			throw comm.exceptions.getException (7107, args);
		}

		return (encString);
	}

	public int DES_Encrypt_ByteArray (byte[] inString, int offset, int length, byte[] outbuf, int offset2) throws SQLException
	{
		int encryptedLength = -1;
		try{          
			encryptCipher.init (Cipher.ENCRYPT_MODE, secretkeyspec, initVectorSpec);
			encryptedLength = encryptCipher.doFinal (inString,offset,length,outbuf, offset2);

		}
		catch (Exception e)
		{
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}

		return encryptedLength;
	}
	public int getOutputSize (int length) throws SQLException
	{

		try {
			// Init is needed because getOutputSize requires an initialized cipher; it also resets
			// any encryption state.
			encryptCipher.init (Cipher.ENCRYPT_MODE, secretkeyspec, initVectorSpec);			
		} catch (Exception e) {
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
		return encryptCipher.getOutputSize (length);
	}

	public String DES_Decrypt (byte[] decString, UtilTransliterator xlt) throws SQLException
	{
		byte[] opbuf;
		String message = "";

		try{
			decryptCipher.init (Cipher.DECRYPT_MODE, secretkeyspec, initVectorSpec);
			opbuf = decryptCipher.doFinal (decString);

			message = xlt.decode (opbuf, 0, opbuf.length);

		}
		catch (Exception e)
		{
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
		return message;
	}
	public void initCipher_decrypt () throws SQLException
	{
		try{ 
			decryptCipher.init (Cipher.DECRYPT_MODE, secretkeyspec, initVectorSpec);
		}
		catch (Exception e)
		{
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
	}


	//returns decryptedlength
	public int DES_Decrypt (byte[] encryptedString, int offset, int length, byte [] decryptedString, int offset2) throws SQLException
	{
		int decryptedLength =-1;

		try{
			decryptCipher.init (Cipher.DECRYPT_MODE, secretkeyspec, initVectorSpec);
			decryptedLength = decryptCipher.doFinal (encryptedString,offset,length,decryptedString, offset2);

		}
		catch (Exception e)
		{
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
		return decryptedLength;
	}

	//returns decryptedlength
	public int DES_Decrypt_update (byte[] encryptedString, int offset, int length, byte [] decryptedString, int offset2) throws SQLException
	{
		int decryptedLength =-1;

		try{
			// Initializes only on the first chunk so CBC state carries across successive update
			// calls until a final call or an error clears the flag.
			if (!updateCipherInitialized)
			{
				decryptCipher.init (Cipher.DECRYPT_MODE, secretkeyspec, initVectorSpec);
				updateCipherInitialized =true;
			}
			decryptedLength = decryptCipher.update (encryptedString,offset,length,decryptedString, offset2);

		}
		catch (Exception e)
		{
			// in case of error, reset the flag so that the next call
			// reinitializes the cipher
			updateCipherInitialized = false;
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
		return decryptedLength;
	}	
	//returns decryptedlength
	public int DES_Decrypt_update_final (byte[] encryptedString, int offset) throws SQLException
	{
		int decryptedLength =-1;			
		try{
			// Writes the remaining decrypted bytes into encryptedString starting at offset.
			decryptedLength = decryptCipher.doFinal (encryptedString,offset);
			// reset the flag so that the next update reinitializes the cipher
			updateCipherInitialized = false;

		}
		catch (Exception e)
		{
			// in case of error, reset the flag so that the next call
			// reinitializes the cipher
			updateCipherInitialized = false;

			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
		return decryptedLength;
	}	
	//returns decryptedlength
	public int DES_Decrypt_update_final (byte[] encryptedString, int offset, int length, byte [] decryptedString, int offset2) throws SQLException
	{
		int decryptedLength =-1;			

		try{
			decryptedLength = decryptCipher.doFinal (encryptedString,offset,length, decryptedString,offset2);
			updateCipherInitialized = false;
		}
		catch (Exception e)
		{
			// in case of error, reset the flag so that the next call
			// reinitializes the cipher
			updateCipherInitialized = false;
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
		return decryptedLength;
	}	
	public byte[] DES_Decrypt (byte[] decString, int offset, int length) throws SQLException
	{
		byte[] opbuf;
		try{
			// Other decrypt methods re-initialize decryptCipher without clearing
			// updateCipherInitialized, so calling them mid-sequence restarts the chaining that
			// updates rely on.
			decryptCipher.init (Cipher.DECRYPT_MODE, secretkeyspec, initVectorSpec);
			opbuf = decryptCipher.doFinal (decString,offset,length);
		}
		catch (Exception e)
		{
			String [] args = new String [1];
			args [0] = e.getMessage ();
			throw comm.exceptions.getException (7107, args);
		}
		return opbuf;
	}


	private String printBytes (byte [] writeBuffer) 
	{
		StringBuffer buff = new StringBuffer ();
		buff.append ("[");
		for (int i = 0; i < writeBuffer.length; i++)
			{ 
				buff.append (UtilDataConversions.byteToHex (writeBuffer [i]));
				if (i != writeBuffer.length - 1)
					buff.append (", ");
			}
		buff.append ("]");
		return (buff.toString ());
	}


	private byte[] getKeyBytes (BigInteger bob)
	{
		byte[] finB = new byte [32];
		// bigger than 256 bit, first byte is sign bit -we will skip it.
		// for only 256 bit
		int len = bob.toByteArray ().length;
		// Results below largePrime fit in 256 bits; a top bit set makes toByteArray 33 bytes with
		// a leading zero sign byte, which is dropped.
		if ((len > 32) && (bob.toByteArray ()[0] == 0))
		{ 
			System.arraycopy (bob.toByteArray (), 1, finB, 0, 32);
		}
		// less than 256bits
		else if (len < 32)
		{
			// Shorter values are left-padded with zeros, e.g. 0x01FF gives {0x01, 0xFF} in
			// finB[30..31].
			System.arraycopy (bob.toByteArray (), 0, finB, 32 - len, len);
		}
		else
		{
			finB = bob.toByteArray ();
		}
		return finB;
	}
}
