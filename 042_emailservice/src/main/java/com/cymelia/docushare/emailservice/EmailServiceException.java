package com.cymelia.docushare.emailservice;

/**
 * Failure of the email service. Unchecked, so that every layer of the service can pass it on; the
 * original failure stays reachable as the cause (the Kolvir service looks at the root cause).
 */
public class EmailServiceException extends RuntimeException {
	/**
	 * Fixed, so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public EmailServiceException(String message) {
		super(message);
	}

	public EmailServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * With only a cause, the message is cause.toString(), or null when the cause is null.
	 */
	public EmailServiceException(Throwable cause) {
		super(cause);
	}
}
