package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeExpungeObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;

/**
 * If a governance group is deleted from the system then we must invalidate the cache
 * 
 */
public class ExpungeCacheObserver implements BeforeExpungeObserver {

    private final GovernanceGroupCache cache;

    /**
     * Only used by Guice's @Inject annotation.
     * 
     * @param cache
     *            an instance of type {@link GovernanceGroupCache}
     */
    @Inject
    ExpungeCacheObserver(GovernanceGroupCache cache) {
        this.cache = cache;
    }

    @Override
    public ObserverResults notify(String handle) {
        // The cache clears only if this handle is one of its cached groups; other expunges leave
        // it intact.
        cache.invalidate(handle);
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

}
