package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.BaseCacheStatus;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;

/**
 * Implementation of the CacheStatus interface used to communicate to browser
 * clients their ability to cache the retrieved content. 
 *
 */
public class CacheStatusImpl extends BaseCacheStatus implements CacheStatus {

    
    /**
     * Guice creates a fresh instance for each binding scope declared in RestletModule.
     */
    @Inject
    CacheStatusImpl() {
    }


}
