/*
 * Runs SPARQL searches through the session, either from a stored query resource or from a
 * caller-supplied stream. Every overload ends in elfSession.search, and usePrefixes defaults to
 * true when not given.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.restlet.resource.ResourceException;

@ShadowSessionScoped
public class SparqlSearchImpl implements SparqlSearch {

	private final ElfSession elfSession;
	private final ResourceAccess resourceAccess;
	
	@Inject
	public SparqlSearchImpl(ElfSession elfSession, ResourceAccess resourceAccess) {
		this.elfSession = elfSession;
		this.resourceAccess = resourceAccess;
	}

	@Override
	public Document doSearch(String queryResource) {
		return doSearch(queryResource, true);
	}

	@Override
	public Document doSearch(String queryResource, boolean usePrefixes) {
		// Loads the query text through resource access; the status must be checked before the
		// representation is used.
		Stuple sparql = resourceAccess.getStuple(queryResource);
		if (sparql.status.isError()) {
			// An error status is rethrown with its original throwable, so the caller sees the
			// failed lookup rather than a search error.
			throw new ResourceException(sparql.status, sparql.status.getThrowable());
		}
		
		// This method opened the stream, so try-with-resources closes it after the search, even
		// when the search throws.
		try (InputStream is = sparql.representation.getStream();) {
			return elfSession.search(is, usePrefixes);
		}
		catch (IOException e) {
			// IOException from reading or closing the stream is wrapped as an unchecked
			// WebSystemException.
			throw new WebSystemException(e);
		}
	}

	@Override
	public Document doSearch(InputStream is) {
		// The caller owns this stream; it is not closed here.
		return elfSession.search(is, true);
	}

	@Override
	public Document doSearch(InputStream is, boolean usePrefixes) {
		return elfSession.search(is, usePrefixes);
	}
	

}
