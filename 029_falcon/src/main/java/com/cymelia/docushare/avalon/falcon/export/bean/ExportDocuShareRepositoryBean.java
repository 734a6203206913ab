package com.cymelia.docushare.avalon.falcon.export.bean;

import com.google.common.collect.ImmutableMap;
import com.cymelia.docushare.avalon.falcon.export.config.ExportBasicConfig;
import com.cymelia.docushare.avalon.falcon.export.util.ExportRepositoryType;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;
import com.cymelia.docushare.shadow.error.WebUserException;

import org.jdom.Element;
import org.restlet.data.Status;

/**
 * This class knows how to initialize the DocuShare configuration and provide basic getters and setters.
 */
public class ExportDocuShareRepositoryBean extends ExportBasicConfig implements ExportRepositoryBean {

	/** The addressable URL to allow access to the DocuShare server. */
	String domain;
	
	/** The DocuShare server context root. */
	String contextRoot;
	
	/** The DocuShare server user name. */
	String docuShareUserName;
	
	/** The DocuShare server password. */
	String docuSharePassword;
	
	/**
	 * A reference is kept here because the DocuShare password is decoded in this class, separately
	 * from the parent's passwords.
	 */
	private ExportUtil exportUtil;
	
	/**
	 * Default Constructor.
	 */
	public ExportDocuShareRepositoryBean(ExportObjectBeanFactory exportObjectBeanFactory, ExportUtil exportUtil) {
		// All fields start as empty strings, so the getters return "" rather than null before
		// initialize runs.
		super(exportObjectBeanFactory,exportUtil);
		this.domain = "";
		this.contextRoot = "";
		this.docuShareUserName = "";
		this.docuSharePassword = "";
		this.exportUtil = exportUtil;
	}
	
	@Override
	public void initialize(Element exportTargetElement) {
		// The parent chain runs first and loads name, type, server settings and export objects. A
		// failure there is reported with configType "basic", not "docushare".
		super.initialize(exportTargetElement);
        try {
            this.domain = getElementValue(exportTargetElement, "docuShareConfig/domain");
            this.contextRoot = getElementValue(exportTargetElement, "docuShareConfig/contextRoot");
        
            this.docuShareUserName = getElementValue(exportTargetElement, "docuShareConfig/docuShareUserName");
            // The configured password is Base64 text and is decoded only when non-empty, so an
            // absent element stays "". For example, "c2VjcmV0" becomes "secret".
            this.docuSharePassword = getElementValue(exportTargetElement, "docuShareConfig/docuSharePassword");
            if( docuSharePassword != null && !docuSharePassword.isEmpty() ) {
            	docuSharePassword = exportUtil.decodeBase64(docuSharePassword);
            }  

        } catch (Exception ex) {
            // Any failure in this block, including a decode error, becomes a bad-request error
            // tagged "docushare".
            throw new WebUserException("falcon/export", "messages.xml", "error_invalid_export_config", ImmutableMap.of("configType", "docushare"), ex, Status.CLIENT_ERROR_BAD_REQUEST);
        }
	}

	/** 
	 * @see com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean#getBeanType()
	 */
	@Override
	public ExportRepositoryType getBeanType() {
		return ExportRepositoryType.DOCUSHARE;
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param domain the domain to set
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * @return the contextRoot
	 */
	public String getContextRoot() {
		return contextRoot;
	}

	/**
	 * @param contextRoot the contextRoot to set
	 */
	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	/**
	 * @return the docuShareUserName
	 */
	public String getDocuShareUserName() {
		return docuShareUserName;
	}

	/**
	 * @param docuShareUserName the docuShareUserName to set
	 */
	public void setDocuShareUserName(String docuShareUserName) {
		this.docuShareUserName = docuShareUserName;
	}

	/**
	 * @return the docuSharePassword
	 */
	public String getDocuSharePassword() {
		return docuSharePassword;
	}

	/**
	 * @param docuSharePassword the docuSharePassword to set
	 */
	public void setDocuSharePassword(String docuSharePassword) {
		this.docuSharePassword = docuSharePassword;
	}

	/**
	 * Only domain and context root are listed here; the parent's fields follow.
	 */
	@Override
	public String toString() {
		return "ExportDocuShareRepositoryBean [domain=" + this.domain + ", contextRoot=" + this.contextRoot + "], " + super.toString();
	}

}
