package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Key;

import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

/**
 * Interface to create a Finder for some Guice class. 
 *
 */
public interface FinderFactory {

    /**
     * method to create a Finder for a ServerResource
     * @param key Key of a ServerResource bound to Guice
     * @return a Finder that returns the specified ServerResource
     */
    public Finder finderFor(Key<? extends ServerResource> key);
    
    /**
     * method to create a Finder for a resource class
     * @param aClass Class of the ServerResource bound to Guice
     * @return a Finder that returns the specified ServerResource
     */
    public Finder finderFor(Class<? extends ServerResource> aClass);
    
    /**
     * method to create a Finder for a ServerResource.
     * @param key Key of a ServerResource bound to Guice
     * @param uriPattern If present, used for metrics checkpointing for this finder.
     * @return a Finder that returns the specified ServerResource
     */
    public Finder finderFor(Key<? extends ServerResource> key, String uriPattern);
    
    /**
     * method to create a Finder for a resource class 
     * @param aClass Class of the ServerResource bound to Guice
     * @param uriPattern If present, used for metrics checkpointing for this finder.
     * @return a Finder that returns the specified ServerResource
     */
    public Finder finderFor(Class<? extends ServerResource> aClass, String uriPattern);
    
}
