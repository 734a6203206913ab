/*
 * Client-side contract for calling a REST endpoint by URI string. GET, POST, PUT and DELETE return
 * a parsed JDOM Document, while the Representation variants and OPTIONS return the raw Restlet
 * Representation. Request bodies go in as a JDOM Document or a String, failures surface as
 * ResourceException, and getCacheStatus exposes a CacheStatus.
 */
package com.cymelia.docushare.shadow.resource;

import com.cymelia.docushare.pipeline.restlet.CacheStatus;

import org.jdom.Document;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Generic Restlet Client interface
 */
public interface RestletAccess {
    public Document get(String uri) throws ResourceException;

    public Representation getRepresentation(String uri) throws ResourceException;

    public Document post(String uri, Document body) throws ResourceException;

    public Representation postRepresentation(String uri, Document body)
            throws ResourceException;

    public Document post(String uri, String body) throws ResourceException;

    public Document put(String uri, Document body) throws ResourceException;

    public Representation putRepresentation(String uri, Document body)
            throws ResourceException;

    public Document put(String uri, String body) throws ResourceException;

    public Document delete(String uri) throws ResourceException;

    public Representation options(String uri) throws ResourceException;

    public CacheStatus getCacheStatus();
}
