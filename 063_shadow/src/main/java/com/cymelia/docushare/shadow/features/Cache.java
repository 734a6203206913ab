package com.cymelia.docushare.shadow.features;

/**
 * getName must return the same short name the cache is bound under, so that it can be found again
 * by that name.
 */
public interface Cache {
	
    /**
     * This is the 'short' name of the cache. 
     * It should be the registered name used for binding.
     * 
     * @return the short (aka: internal) name of the cache
     */
    public String getName();
    
    
    /**
     * Invalidate all of the data in the cache.
     */
    public void invalidate();
    
}
