package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;

import org.jdom.Document;

/**
 * If a new governance group is created then we need to invalidate the cache
 * 
 */
public class CreateCacheObserver implements BeforeCreateObserver {

    private final GovernanceGroupCache cache;

    /**
     * Matches creates with a Governance block, given either by its full name or by a prefixed
     * element name; other creates leave the cache alone.
     */
    private static final String FILTER_XPATH =
        "count("
            + "/request/objects/object/*[local-name()='com.cymelia.xcm.elf.Governance' or local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Governance/']/@name]"
            + ") > 0";

    /**
     * Only used by Guice's @Inject annotation.
     * 
     * @param cache
     *            an instance of type {@link GovernanceGroupCache}
     */
    @Inject
    CreateCacheObserver(GovernanceGroupCache cache) {
        this.cache = cache;
    }

    @Override
    public ObserverResults notify(Document doc) {
        // Drops every cached query result, so the next get reissues the search including the new
        // group.
        cache.invalidate();

        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    @Override
    public String getXPathFilter() {
        return FILTER_XPATH;
    }

}
