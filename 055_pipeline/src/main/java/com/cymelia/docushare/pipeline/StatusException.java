/*
 * Unchecked exception carrying an error Representation, read back through getErrorDoc; it sets no
 * message or cause.
 */
package com.cymelia.docushare.pipeline;

import org.restlet.representation.Representation;

public class StatusException extends RuntimeException {

	private final Representation errorDoc;

	public StatusException(Representation errorDoc) {
		this.errorDoc = errorDoc;
	}

	public Representation getErrorDoc() {
		return errorDoc;
	}

}
