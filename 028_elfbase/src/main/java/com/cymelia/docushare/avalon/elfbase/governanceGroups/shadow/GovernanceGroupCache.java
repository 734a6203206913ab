package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A Governance Group can be classified as one of:
 * 
 * 1. Administrators, 2. Coordinators, 3. Contributors or 4. Consumers.
 * 
 * This class is responsible for caching the GovernanceGroups against which a given interaction with
 * DocuShare is measured.
 */
@Singleton
public class GovernanceGroupCache {

    /**
     * Keyed by the two flags joined as text, e.g. usePrefixes=true, system=false gives
     * "truefalse". Guice binds one shared instance, so access is guarded by this object's lock.
     */
    private HashMap<String, Document> governance = new HashMap<String, Document>();

    /**
     * Handle lookups use only the most recently added entry, on the assumption that every entry
     * lists the same groups.
     */
    private String lastAddedKey = null;

    private String handles = null;

    /**
     * "%%3f" survives String.format as "%3f", the encoded "?" of the nested query.
     */
    private static final String RESOURCE = "/elf/search?usePrefixes=%s;query=/elf/governanceGroups/query%%3fsystem=%s";

    private final Provider<ShadowAccess> shadowAccessProvider;

    /**
     * Its the only method of this class annotated with {@link Inject}.
     * 
     * @param shadowAccessProvider
     *            an instance of {@link Provider} of type {@link ShadowAccess}
     */
    @Inject
    public GovernanceGroupCache(Provider<ShadowAccess> shadowAccessProvider) {
        this.shadowAccessProvider = shadowAccessProvider;
    }

    /**
     * In general use the get method of this class. It will get the configured governance groups
     * from DocuShare. Your call may even hit the cache.
     * 
     * @param usePrefixes
     * @param system
     * @return the governance groups that are configured for the current system.
     */
    protected synchronized Document get(boolean usePrefixes, boolean system) {

        // Four keys are possible, one per flag combination.
        String key = String.valueOf(usePrefixes) + String.valueOf(system);

        Document groups = governance.get(key);
        if (groups == null) {
            groups =
                shadowAccessProvider.get().get(
                        String.format(RESOURCE, String.valueOf(usePrefixes),
                                String.valueOf(system)));
            // A fetched document is kept until an invalidate call; there is no expiry.
            governance.put(key, groups);
            lastAddedKey = key;
        }
        return groups;
    }

    /**
     * Invalidates the current cache.
     */
    protected synchronized void invalidate() {
        governance.clear();
        handles = null;
        lastAddedKey = null;
    }

    /**
     * Invalidates the cache if necessary. This invalidation only occurs if this handle belongs to a
     * Governance Group that we have in the cache.
     * 
     * @param handle
     */
    protected synchronized void invalidate(String handle) {
        if (governance.isEmpty()) return;
        // Only the most recently added entry is searched; a handle present only in another entry
        // is not found here.
        Document groups = governance.get(lastAddedKey);
        Element match =
            JDOMUtil.selectElement(groups, String.format(
                    "/found/objects[1]/object[@handle='%s']", handle));
        // Any hit clears the whole cache rather than one entry.
        if (match != null) invalidate();
    }

    /**
     * Returns an XPath that can be used to filter on the handle attribute of the current cached
     * governance groups. For example,
     * <p>
     * int user = count(/request/objects/object[@class = "com.cymelia.xcm.elf.User"]
     * /*[local-name()='com.cymelia.xcm.elf.Principals' or local-name()=
     * /request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]
     * /memberOf[<strong>@handle='001bii2eREOo@oneTest2@' or @handle='001bii2eREOo@newOnetest2@'</strong>] let group= .)
     * </p>
     * where the highlighted bit is returned by this method.
     * <p>
     * If the cache is not populated at the time this method is called then it will return
     * <code>null</code>.
     * 
     * 
     * @return {@link String} containing an XPath fragment representing all of the current
     *         governance group handles, or <code>null</code> if the cache is empty.
     */
    protected synchronized String getHandlesAttributeXPath() {
        // Returns null before any get call and after any invalidate; callers must handle this.
        if (governance.isEmpty()) return null;
        Document groups = governance.get(lastAddedKey);
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // A result with no objects yields an empty string, which is not a usable predicate.
        for (Element object : JDOMUtil.selectElements(groups, "/found/objects[1]/object")) {
            if (first) {
                first = false;
            } else {
                sb.append(" or ");
            }
            sb.append("@handle='");
            sb.append(object.getAttributeValue("handle"));
            sb.append("'");
        }
        handles = sb.toString();
        return handles;
    }

}
