/*
 * Checked exception that only wraps a cause passed in as a Throwable.
 */
package com.cymelia.docushare.lifecyclemanager.util;

public class EncryptionException extends Exception {

	public EncryptionException(Throwable throwable) {
		super(throwable);		
	}

}
