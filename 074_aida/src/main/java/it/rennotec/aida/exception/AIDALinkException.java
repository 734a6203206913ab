/*
 * Unchecked exception for application failures; the constructor that takes only an Exception
 * reuses that exception's message as its own.
 */
package it.rennotec.aida.exception;

public class AIDALinkException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AIDALinkException() {}

	public AIDALinkException(String message) {
		super(message);
	}

	public AIDALinkException(String message, final Exception e) {
		super(message, e);
	}

	/**
	 * e must not be null, since its message is read before the super call.
	 */
	public AIDALinkException(Exception e) {
		super(e.getMessage(), e);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
