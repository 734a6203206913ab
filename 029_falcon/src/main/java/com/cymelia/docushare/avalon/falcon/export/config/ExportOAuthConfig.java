package com.cymelia.docushare.avalon.falcon.export.config;

import com.google.common.collect.ImmutableMap;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportObjectBeanFactory;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;
import com.cymelia.docushare.shadow.error.WebUserException;

import org.jdom.Element;
import org.restlet.data.Status;

/**
 * This class knows how to initialize the OAuth configuration on top of the basic export configuration.
 */
public abstract class ExportOAuthConfig  extends ExportBasicConfig {

	/** The client id (to be used as part of the authentication header). */
	String clientId;
	
	/** The client secret (to be used as part of the authentication header). */
	String clientSecret;
	
	/** The access token (to be used as part of the authentication header). */
	String accessToken;

	/**
	 * Default Constructor.
	 * @param exportObjectBeanFactory the export object bean factory
	 * @param exportUtil the export util
	 */
	public ExportOAuthConfig(ExportObjectBeanFactory exportObjectBeanFactory, ExportUtil exportUtil) {
		// The OAuth fields stay null until initialize runs, unlike the basic fields, which start
		// as "".
		super(exportObjectBeanFactory,exportUtil);
	}

	@Override
	public void initialize(Element exportTargetElement) {
		// Basic settings and export objects load first, and a failure there is reported as
		// "basic", not "oAuth".
		super.initialize(exportTargetElement);
        try {
           	// These values are used as read and are not Base64-decoded, unlike the passwords. A
           	// missing element gives "".
           	this.clientId = getElementValue(exportTargetElement,"oAuthConfig/clientId");
           	this.clientSecret = getElementValue(exportTargetElement,"oAuthConfig/clientSecret");
           	this.accessToken = getElementValue(exportTargetElement,"oAuthConfig/accessToken");   
        } catch (Exception ex) {
            throw new WebUserException("falcon/export", "messages.xml", "error_invalid_export_config", ImmutableMap.of("configType", "oAuth"), ex, Status.CLIENT_ERROR_BAD_REQUEST);
        }		
	}

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the clientSecret
	 */
	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * @param clientSecret the clientSecret to set
	 */
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @param accessToken the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String toString() {
		return "ExportOAuthConfig [clientId=" + this.clientId + ", clientSecret=" + (this.clientSecret == null ? null : "********") + ", accessToken=" + (this.accessToken == null ? null : "********") + "], " + super.toString();
	}
}
