/*
 * Records an exception as an error-level disaster document inside a session transaction, tagged
 * with the LDAP server name and rdn it concerns. Guice assisted injection supplies the token,
 * server name, rdn and exception for each instance. The formatter and the recorder arrive as
 * providers and are resolved only when body runs.
 */
package com.cymelia.falcon.directory.util;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.error.ExceptionFormatter;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;

import org.jdom.Document;
import org.jdom.Element;

public class DisasterLogging extends WithSessionTransaction {
	private final String token;
	private final String serverName;
	private final String rdn;
	private final Exception exception;
	private final Provider<DisasterRecording> disasterRecording;
	private final Provider<ExceptionFormatter> exceptionFormatter;
	/**
	 * Root element name given to the formatter, so every recorded document starts with a disaster
	 * element.
	 */
	private static String DISASTER = "disaster";

	@Inject
	public DisasterLogging(@Assisted("token") String token, @Assisted("serverName") String serverName,
			@Assisted("rdn") String rdn, @Assisted Exception ex, Provider<DisasterRecording> disasterRecording,
			Provider<ExceptionFormatter> exceptionFormatter) {
		this.token = token;
		this.serverName = serverName;
		this.rdn = rdn;
		this.exception = ex;
		this.disasterRecording = disasterRecording;
		this.exceptionFormatter = exceptionFormatter;
	}

	@Override
	public Object body() throws Exception {

		Element root=exceptionFormatter.get().toElement(this.exception, DISASTER);
		
		root.addContent(new Element("serverName").addContent(this.serverName));
		root.addContent(new Element("rdn").addContent(this.rdn));
				
		disasterRecording.get().add(DisasterRecording.SeverityLevel.ERROR, new Document(root));
		
		return null;

	}
	
	public String getToken() {
		return token;
	}

}
