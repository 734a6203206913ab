package com.cymelia.docushare.pipeline.restlet;

import java.util.Date;

import org.jdom.Document;
import org.restlet.data.CacheDirective;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

/**
* This is a simple Status/Representation/CacheControl tuple.  _The fields here
* are NOT necessarily synchronized, although if they are access simultaneously,
* they would be correct._ The only thread modifiable field is the Document
* field, which is used as a cache so that multiple accesses only generate the
* underlying document once.
*/
public class Stuple {
	public final Representation representation;
	public final Status status;
	public final CacheDirective cacheControl;
	public final int maxAge;
	/**
	 * This field caches the parsed document. It starts as null and is filled on first use, so the
	 * document is built only once.
	 */
	public Document document;
	
	public Stuple(Representation representation, Status status, CacheDirective cacheControl, int maxAge) {
		this.representation = representation;
		this.status = status;
		this.cacheControl = cacheControl;
		this.maxAge = maxAge;
		this.document = null;
	}
	
	/**
	 * @return <code>true</code> if the resource is deemed to be expired,
	 *   dependent on both the representation expiration and the maximum age.
	 */
	public boolean isExpired() {
		// A positive maxAge alone means the resource is not expired, whatever the representation's
		// expiration date.
		if (this.maxAge > 0) {
			return(false);
		}
		Date expiration = this.representation.getExpirationDate();
		// A missing expiration date, or one that has already passed, means the resource is expired.
		// With maxAge 0 or less, this also throws if the representation is null.
		if (expiration == null) {
			return(true);
		} else {
			return(expiration.before(new Date()));
		}
	}
}
