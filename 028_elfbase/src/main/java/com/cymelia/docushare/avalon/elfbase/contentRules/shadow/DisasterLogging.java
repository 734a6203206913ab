/*
 * Turns one exception into a disaster record. The assisted factory supplies the token and the
 * exception, and WithSessionTransaction takes the session token from getToken. Body then formats
 * the exception and adds the result to DisasterRecording at ERROR severity. The token and
 * exception stay fixed for the object's life.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.error.ExceptionFormatter;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;

import org.jdom.Document;

/**
 * Records an exception as an ERROR disaster entry. It runs inside the session transaction of the
 * given token.
 */
public class DisasterLogging extends WithSessionTransaction {
	/**
	 * The formatter gives the exception's element this name, and that element becomes the root of
	 * the recorded document.
	 */
	private static final String DISASTER = "disaster";

	private final String token;
	private final Exception exception;
	private final Provider<DisasterRecording> disasterRecording;
	private final Provider<ExceptionFormatter> exceptionFormatter;

	@Inject
	public DisasterLogging(@Assisted("token") String token, @Assisted Exception ex,
			Provider<DisasterRecording> disasterRecording, Provider<ExceptionFormatter> exceptionFormatter) {
		this.token = token;
		this.exception = ex;
		this.disasterRecording = disasterRecording;
		this.exceptionFormatter = exceptionFormatter;
	}

	@Override
	public Object body() throws Exception {
		disasterRecording.get().add(DisasterRecording.SeverityLevel.ERROR,
				new Document(exceptionFormatter.get().toElement(this.exception, DISASTER)));
		// There is no result to hand back; the stored record is the only effect.
		return null;
	}

	@Override
	public String getToken() {
		return token;
	}
}
