/*
 * Turns the status-and-representation results of the inherited getStuple, postStuple, putStuple,
 * deleteStuple and optionsStuple calls into JDOM documents or raw Restlet representations. Every
 * public method first passes the result through throwExceptionOnError, so an error status becomes
 * a ResourceException before any conversion. String bodies for post and put are parsed with the
 * injected SAXBuilder and then sent as documents. Subclasses supply the application, cache and
 * cache-status provider to the constructor.
 */
package com.cymelia.docushare.shadow.resource.localclient;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.resource.BaseResourceAccessImpl;
import com.cymelia.docushare.shadow.resource.ResourceCache;
import com.cymelia.docushare.shadow.resource.RestletAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.restlet.Application;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

abstract public class BaseRestletAccess extends BaseResourceAccessImpl implements RestletAccess{
	
	/**
	 * Field-injected by Guice after the constructor runs, so neither field can be used inside the
	 * constructor.
	 */
	@Inject
	private RepresentationConvert representationConvert;
	
	@Inject
	private SAXBuilder saxBuilder;

	public BaseRestletAccess(
			Application restletApplication,
			ResourceCache cache,
			Provider<CacheStatus> javaxCacheStatusProvider) {
		super(restletApplication, cache, javaxCacheStatusProvider);
	}
	
	/**
	 * Converts the representation once and stores the document back on the stuple, so later calls
	 * on the same stuple reuse it instead of reading the representation again.
	 */
	private Document toDocument(Stuple stuple) {
		if (stuple.document == null) {
			stuple.document = representationConvert.toDocument(stuple.representation);
		}
		return stuple.document;
	}

	@Override
	public Document get(String resource) throws ResourceException {
		return toDocument(throwExceptionOnError(getStuple(resource)));
	}

	@Override
	public Representation getRepresentation(String resource) throws ResourceException {
		return throwExceptionOnError(getStuple(resource)).representation;
	}

	/**
	 * Parse failures in the content are reported as ResourceException before anything is posted.
	 */
	@Override
	public Document post(String resource, String content) throws ResourceException {
		try {
			return post(resource, JDOMUtil.jdomParse(saxBuilder, content));
		} catch (JDOMException ex) {
			throw new ResourceException(ex);
		} catch (IOException ex) {
			throw new ResourceException(ex);
		}
	}

	@Override
	public Document post(String resource, Document doc)
			throws ResourceException {
		return toDocument(throwExceptionOnError(postStuple(resource, doc)));
	}

	@Override
	public Representation postRepresentation(String resource, Document doc)
			throws ResourceException {
		return throwExceptionOnError(postStuple(resource, doc)).representation;
	}

	@Override
	public Document put(String resource, Document doc)
			throws ResourceException {
		return toDocument(throwExceptionOnError(putStuple(resource, doc)));
	}

	@Override
	public Representation putRepresentation(String resource, Document doc)
			throws ResourceException {
		return throwExceptionOnError(putStuple(resource, doc)).representation;
	}

	@Override
	public Document delete(String resource) throws ResourceException {
		return toDocument(throwExceptionOnError(deleteStuple(resource)));
	}

	/**
	 * Unlike the other verbs, options has only a representation form.
	 */
	@Override
	public Representation options(String resource) throws ResourceException {
		return throwExceptionOnError(optionsStuple(resource)).representation;
	}

	/**
	 * Follows the same parse-then-send path as the string post: malformed text fails with
	 * ResourceException and the document put is never called.
	 */
	@Override
	public Document put(String resource, String doc)
			throws ResourceException {
		Document jDomDocument;
		try {
			jDomDocument = JDOMUtil.jdomParse(saxBuilder, doc);
		} catch (JDOMException ex) {
			throw new ResourceException(ex);
		} catch (IOException ex) {
			throw new ResourceException(ex);
		}
		return put(resource, jDomDocument);
	}

	/**
	 * The thrown exception carries the original status and that status's throwable, which may be
	 * null.
	 */
	private Stuple throwExceptionOnError(Stuple stuple) {
		if (stuple.status.isError()) {
			throw new ResourceException(stuple.status, stuple.status.getThrowable());
		}
		return stuple;
	}
}
