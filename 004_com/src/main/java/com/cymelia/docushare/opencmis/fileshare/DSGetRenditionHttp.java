package com.cymelia.docushare.opencmis.fileshare;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class for retrieving content from DocuShare. */
public class DSGetRenditionHttp extends DSGetHttp {
	/**
	 * Hides the parent's logger field; the parent's code still logs through its own.
	 */
	private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

	/** Stream id of the rendition to retrieve. */
	private String _streamId = null;
	/**
	 * Class for retrieving rendition content from DocuShare.
	 * @param session - the DSSession object associated to the caller
	 */
	public DSGetRenditionHttp(DSSession session) {
		super(session);
	}
	/**
	 * Return a raw HTTP request URL where the streamId is returned in the
	 * RepositoryEntryInfo DSRenditionInfo object list.
	 */
	public String getRequestURL(String serverURL) throws DSException {
		// A stream id is required here, and the content source is not used.
		if (_streamId == null) throw new DSException("Null streamId");
		// The stream id is treated as a path relative to the server URL, with no "dsweb/Get/"
		// prefix.
		return serverURL + _streamId;
	}
	public void setStreamId(String streamId) {
		_streamId = streamId;
	}

}
