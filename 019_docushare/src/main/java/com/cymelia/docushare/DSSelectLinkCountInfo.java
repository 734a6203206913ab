package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Asks the select methods to return, with each object, how many links of
 * one type it has: either links from it (counting their destinations, such
 * as the children of a collection) or links to it (counting their sources,
 * such as the objects a user owns).
 */
public class DSSelectLinkCountInfo implements Serializable {

    private String linkType;
    private boolean source;
    private boolean deleted;

    /**
     * @param linkType the link type to count
     * @param source <code>true</code> to count the links that point to the
     *        object, <code>false</code> to count the links that start from it
     * @param deleted <code>true</code> to count the deleted links instead of
     *        the live ones
     */
    public DSSelectLinkCountInfo(String linkType, boolean source, boolean deleted) {
        // The two flags are independent, so all four combinations of direction and live or deleted
        // are possible.
        this.linkType = linkType;
        this.source = source;
        this.deleted = deleted;
    }

    public String getLinkType() {
        return linkType;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
