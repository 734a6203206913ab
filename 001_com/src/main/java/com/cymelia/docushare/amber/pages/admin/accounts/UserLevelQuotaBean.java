/*
 * Plain bean of two string properties named as maximum document megabyte counts. Both start as
 * empty strings, and the setters store whatever they are given, with no parsing or checks.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

public class UserLevelQuotaBean {
    private String mMaxCPXDocumentMegaByteCount = "";
    private String mMaxDocuShareDocumentMegaByteCount = "";

    public String getMaxCPXDocumentMegaByteCount() {
	return mMaxCPXDocumentMegaByteCount;
    }

    public void setMaxCPXDocumentMegaByteCount(String maxCPXDocumentMegaByteCount) {
	mMaxCPXDocumentMegaByteCount = maxCPXDocumentMegaByteCount;
    }

    public String getMaxDocuShareDocumentMegaByteCount() {
	return mMaxDocuShareDocumentMegaByteCount;
    }

    public void setMaxDocuShareDocumentMegaByteCount(String maxDocuShareDocumentMegaByteCount) {
	mMaxDocuShareDocumentMegaByteCount = maxDocuShareDocumentMegaByteCount;
    }
}
