package com.cymelia.docushare.pipeline.resource;

import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;

import org.jdom.Document;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * The interface for any underlying resource access scheme.
 * 
 * The basic assumption of this interface is that the resource identifier is
 * fully resolved to the point that it is a URL to a resource.  The caller
 * therefore maps resources that are referenced in
 * repository-bundle-resource-id-attribute, (bundle) resource-template-attribute
 * or (step) method-template-attribute attribute values prior to calling this
 * interface so that the method can address the resource directly.
 *
 */
public interface PipelineResourceAccess {
	
	/**
	 * This returns the cache state that the implementation keeps for the calls made through it.
	 */
	CacheStatus getCacheStatus();
	
	/**
	 * Issue an HTTP GET of the resource specified by the identifier by calling
	 * the underlying pipeline engine that knows how to deal with that resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple getStuple(String itemId) throws ResourceException;

	
	/**
	 * Issue an typed HTTP POST of the resource specified by the identifier by
	 * calling the underlying pipeline engine that knows how to deal with that
	 * resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @param document The input document
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple postStuple(String itemId, Document document) throws ResourceException;
	
	
	/**
	 * Issue an typed HTTP POST of the resource specified by the identifier by
	 * calling the underlying pipeline engine that knows how to deal with that
	 * resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @param representation The input representation, already mapped to a
	 *   {@link Document} if it can be.
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple postStuple(String itemId, Representation representation) throws ResourceException;
	
	
	/**
	 * Issue an typed HTTP PUT of the resource specified by the identifier by
	 * calling the underlying pipeline engine that knows how to deal with that
	 * resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @param document The input document
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple putStuple(String itemId, Document document) throws ResourceException;
	
	
	/**
	 * Issue an typed HTTP PUT of the resource specified by the identifier by
	 * calling the underlying pipeline engine that knows how to deal with that
	 * resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @param representation The input representation, already mapped to a
	 *   {@link Document} if it can be.
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple putStuple(String itemId, Representation representation) throws ResourceException;
	
	
	/**
	 * Issue an typed HTTP DELETE of the resource specified by the identifier by
	 * calling the underlying pipeline engine that knows how to deal with that
	 * resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple deleteStuple(String itemId) throws ResourceException;
	
	
	/**
	 * Issue an typed HTTP OPTIONS of the resource specified by the identifier
	 * by calling the underlying pipeline engine that knows how to deal with that
	 * resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple optionsStuple(String itemId) throws ResourceException;
	
	
	/**
	 * Issue a typed HTTP method call of the resource specified by the
	 * identifier by calling the underlying pipeline engine that knows how to
	 * deal with that resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param method The method
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @param representation The input representation, already mapped to a
	 *   {@link Document} if it can be.
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple handle(Method method, String itemId, Representation representation) throws ResourceException;

	
	/**
	 * Issue a typed HTTP method call of the resource specified by the
	 * identifier by calling the underlying pipeline engine that knows how to
	 * deal with that resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param method The method
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @param document The input document
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple handle(Method method, String itemId, Document document) throws ResourceException;

	
	/**
	 * Issue a HTTP method call of the resource specified by the identifier by
	 * calling the underlying pipeline engine that knows how to deal with that
	 * resource.
	 * 
	 * <p>It is incumbent on the caller to make sure that all parameters supplied
	 * have been resolved and replaced so that they can be exactly interpreted by
	 * the underlying mechanism.
	 * 
	 * @param method The method
	 * @param itemId The ID of a REST resource in the current processing scope,
	 *   or a full URL to the resource.
	 * @return A status, representation and cache control tuple. 
	 * @throws ResourceException
	 */
	Stuple handle(Method method, String itemId) throws ResourceException;

}
