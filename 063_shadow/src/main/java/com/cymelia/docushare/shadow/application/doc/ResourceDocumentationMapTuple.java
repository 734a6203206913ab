/*
 * Immutable pair of a resource's documentation URL and an optional hint naming the resource class,
 * which may be null.
 */
package com.cymelia.docushare.shadow.application.doc;

import java.net.URL;

public class ResourceDocumentationMapTuple {
	private final URL url;
	private final String implementation;
	ResourceDocumentationMapTuple(URL url, String hint) {
		this.url = url;
		this.implementation = hint;
	}
	public URL getURL() { return url; }
	public String getImplementation() { return implementation; }
}
