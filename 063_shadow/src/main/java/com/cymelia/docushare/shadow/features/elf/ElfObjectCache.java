/*
 * Caches elf identification documents by handle, fetching each from the "/object/<handle>/elf"
 * resource through ShadowAccess on first request. Computer does the fetch and SizeLimitedMemoizer
 * stores the results. reset empties the store, so later calls fetch again.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.SizeLimitedMemoizer;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import org.apache.log4j.Logger;
import org.jdom.Document;

@Singleton
public class ElfObjectCache implements ConfigReset {
	private static final int CONCURRENCY = 16;
    private static final int SIZE_LIMIT = 1000;
    
	private final SizeLimitedMemoizer<String,Document> cache;
	
	@Inject
	ElfObjectCache(Computer computer) {
		// The memoizer receives 16 as its concurrency argument and 1000 as its size limit.
		cache = new SizeLimitedMemoizer<String,Document>(computer, CONCURRENCY, SIZE_LIMIT);
	}
	
    /**
     * Retrieve handle identification Document.
     *
     * @param handle
     * @return handle identification Document
     */
	public Document get(String handle) {
		try {
			return cache.compute(handle);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets callers further up still see the interruption;
			// callers must handle the null returned in that case.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	@Override
	public void reset() {
		cache.clear();
	}
	
	static class Computer implements Computable<String,Document> {
		private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
		private final Provider<ShadowAccess> shadowAccessProvider;

		@Inject
		Computer(Provider<ShadowAccess> shadowAccessProvider) {
			this.shadowAccessProvider = shadowAccessProvider;
		}

		@Override
		public Document compute(String handle) {
			// The isInfoEnabled guard skips building the message string when info logging is off.
			if (logger.isInfoEnabled()) logger.info("Add handle identification to cache: " + handle);
            try {
            	ShadowAccess api = shadowAccessProvider.get();
                return api.get(String.format("/object/%s/elf", handle));
            } catch (Exception e) {
                // Any failure from ShadowAccess, checked or not, is rethrown as a
                // WebSystemException naming the handle, so compute throws no checked exceptions.
                throw new WebSystemException("Error in ElfObjectCache for handle: " + handle, e);
            }
		}
	}
}
