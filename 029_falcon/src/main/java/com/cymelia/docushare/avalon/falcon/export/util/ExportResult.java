package com.cymelia.docushare.avalon.falcon.export.util;

import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

/**
 * Carries the outcome of an export call: a numeric status and the response document. toString
 * renders the document through JDOMUtil, so it includes the full XML.
 */
public class ExportResult {
	int status;
	Document responseDoc;

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the responseDoc
	 */
	public Document getResponseDoc() {
		return responseDoc;
	}

	/**
	 * @param responseDoc the responseDoc to set
	 */
	public void setResponseDoc(Document responseDoc) {
		this.responseDoc = responseDoc;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ExportResult [status=" + status + ", responseDoc="
				+ JDOMUtil.jdomToString(responseDoc) + "]";
	}
	
	
}
