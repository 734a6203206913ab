package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSSelectSet;

/**
 * Holds the property select set, the link select set and the access control flag
 * used when retrieving objects.
 */
public final class DbSelectSetFH {

    private DSSelectSet propsSet;
    private DSSelectSet linksSet;
    private boolean acl;
    private static final String delimiter = ",";

    /**
     *  Creates an empty object.
     */
    public DbSelectSetFH() {
        propsSet = new DSSelectSet();
        linksSet = new DSSelectSet();
        acl = false;
    }

    /**
     *  Initialize the object with comma separated strings instead of arrays.
     */
    public DbSelectSetFH(String commaSepStringProps, String commaSepStringLinks, boolean acl) {
        // A null property or link string yields a null array, which the array constructor turns
        // into an empty select set.
        this(commaSepStringProps != null ? parseCommaSeparatedString(commaSepStringProps) : null, commaSepStringLinks != null ? parseCommaSeparatedString(commaSepStringLinks) : null, acl);
    }

    /**
     *  Sets the value of both the property select set and the link select set to the specified array of property names and link names.
     */
    public DbSelectSetFH(String[] propNames, String[] linkNames, boolean acl) {

        if (propNames != null) {

            propsSet = new DSSelectSet(propNames);
        }
        else {

            propsSet = new DSSelectSet();
        }

        if (linkNames != null) {

            linksSet = new DSSelectSet(linkNames);
        }
        else {

            linksSet = new DSSelectSet();
        }

        this.acl = acl;
    }

    /**
     *  Sets the value of both the property select set and the link select set to be the specified DSSelectSets.
     */
    public DbSelectSetFH(DSSelectSet props, DSSelectSet links, boolean acl) {
        // Stores the given sets as they are, so null is kept and later getters may return null.
        propsSet = props;
        linksSet = links;
        this.acl = acl;
    }

    /**
     *  Returns the select set of property names to be retrieved for each object.
     */
    public DSSelectSet getPropsSelectSet() {
        return propsSet;
    }

    /**
     *  Sets the select set of properties to be retrieved for each object.
     */
    public void setPropsSelectSet(DSSelectSet selectList) {
        propsSet = selectList;
    }

        /**
         *  Returns the select set of link names to be retrieved for each object.
         */
        public DSSelectSet getLinksSelectSet()
        {
                return linksSet;
        }


        /**
         * Sets the select set of links to be retrieved for each object.
         */
        public void setLinksSelectSet(DSSelectSet selectList)
        {
                linksSet = selectList;
        }


        /**
         *  Returns true if access control information is to be retrieved for the objects.
         */
        public boolean getACL() {
            return acl;
        }


        /**
         *  If set to true, access control information is retrieved for the objects.  False by default.
         */
        public void setACL(boolean acl) {
            this.acl = acl;
        }


    /**
     * Returns an empty array for a string of only delimiters.
     */
    private static String[] parseCommaSeparatedString(String string) {

        // Splits on commas and on whitespace, so "a, b c" gives three names; empty tokens are
        // dropped, so ",," gives an empty array.
        java.util.StringTokenizer st = new java.util.StringTokenizer(string, delimiter + " \t\n\r\f", false);

        java.util.List list = new java.util.ArrayList();

        while (st.hasMoreTokens()) {

            list.add(st.nextToken());
        }

        // Presizing the array lets toArray fill and return it directly.
        return (String[]) list.toArray(new String[list.size()]);
    }
}
