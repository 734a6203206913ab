/*
 * Serializable search hit holding a required handle, a float relevance score and an optional
 * summary.
 */
package com.cymelia.docushare.elf.search.server;

import java.io.Serializable;

public class SearchResult implements Serializable {
	public String handle;
	public float score;
	public String summary;

    public SearchResult(final String handle, final float score) throws Exception {
    	this(handle, score, null);
    }

    public SearchResult(final String handle, final float score, final String summary)
    throws Exception {

    	// Rejecting a null handle is what lets equals dereference handle without a check.
    	if (handle == null) throw new Exception("SearchResult: Invalid parameter, handle is null.");

    	this.handle = handle;
    	this.score = score;
    	this.summary = summary;
    }
    
    /**
     * Equality looks only at the handle. Results for the same handle with scores 0.9 and 0.4 are
     * equal, so Vector contains or remove treats them as one.
     */
    @Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof SearchResult)) return false;
		if (((SearchResult) obj).handle.equals(this.handle)) return true;

		return false;
	}

}
