package com.cymelia.docushare.amber.pages.admin.server;

/**
 * A bean containing the necessary settings that is used to pass the
 *     configuration settings between the JSP and the ServerPathsPage class.
 */
public class ServerPathsBean {
	/**
	 * Holds the two paths, as submitted or as loaded, for generateXML to render.
	 */
	private String mDocRepository = null;
	private String mTempDirectory = null;

	public void setDocumentRepository(String docRepository) {
		mDocRepository = docRepository;
	}

	public String getDocumentRepository() {
		return mDocRepository;
	}

	public void setTempDirectory(String tempDir) {
		mTempDirectory = tempDir;
	}

	public String getTempDirectory() {
		return mTempDirectory;
	}
}
