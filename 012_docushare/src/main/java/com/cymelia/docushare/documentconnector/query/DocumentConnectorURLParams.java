package com.cymelia.docushare.documentconnector.query;

import java.util.HashSet;
import java.util.Set;

/**
 * The URL query parameters that are not DocuShare property names. All other parameters are treated as
 * DocuShare property names.
 */
public enum DocumentConnectorURLParams {
    scope,
    context,
    collection,
    /**
     * This name is objectTypes, while the matching DocumentConnectorURLParam constant is
     * objectType.
     */
    objectTypes,
    sortKeys,
    maxNumResults;

    public static Set<String> nonPropertyURLParams = new HashSet<String>();
    static {
        nonPropertyURLParams.add(scope.name());
        nonPropertyURLParams.add(context.name());
        nonPropertyURLParams.add(collection.name());
        nonPropertyURLParams.add(objectTypes.name());
        nonPropertyURLParams.add(sortKeys.name());
        nonPropertyURLParams.add(maxNumResults.name());
    }

    /**
     * Checks the shared static set, so the answer is the same whichever constant it is called on.
     */
    public boolean contains(String urlParam) {
        return nonPropertyURLParams.contains(urlParam);
    }
}
