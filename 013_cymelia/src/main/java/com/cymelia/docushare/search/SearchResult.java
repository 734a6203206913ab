package com.cymelia.docushare.search;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * A simple container for a search result
 * @hidden
 */
public class SearchResult implements Serializable {
  	public DSHandle handle;
  	public float score;
	public DSHandle parentDoc;
	public String pbsummary;

	/**
	 * @hidden
	 */
  	public SearchResult(DSHandle handle, float score) throws DSException {
		this(handle, score, null, null);
  	}
	/**
	 * @hidden
	 */
  	public SearchResult(DSHandle handle, float score, String pbsummary) throws DSException {
		this(handle, score, pbsummary, null);
  	}

	/**
	 * @hidden
	 */
	public SearchResult(DSHandle handle, 
			    float score, 
			    String pbsummary, 
			    DSHandle parentDoc) throws DSException {
		// A null handle is rejected here, so equals can call handle.equals on the instance being
		// compared.
		if(handle==null)
			throw new DSException(DSException.INVALID_PARAMETER,"SearchResult: Invalid parameter, handle is null.");

		this.handle=handle;
		this.score=score;
		this.pbsummary=pbsummary;
		this.parentDoc=parentDoc;
	}

	/**
	 * Returns true if and only if the argument is a <code> SearchResult </code>
	 * with the same <code>handle</code> field as this <code> SearchResult </code>;
	 * returns <code>false</code> otherwise.
	 */
  	public boolean equals(Object obj) {
    		// Equality uses only handle; score, summary and parentDoc are ignored.
    		return ((obj instanceof SearchResult) && (((SearchResult)obj).handle.equals(handle)));
	}
}
