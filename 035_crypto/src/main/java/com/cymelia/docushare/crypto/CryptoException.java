package com.cymelia.docushare.crypto;

/**
 * Unchecked exception for any failure of the crypto classes; the cause is
 * the exception raised by the security provider or by the I/O.
 */
public class CryptoException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause as given, so getCause returns the provider or I/O exception.
	 */
	public CryptoException(Throwable cause)
	{
		super(cause);
	}
}
