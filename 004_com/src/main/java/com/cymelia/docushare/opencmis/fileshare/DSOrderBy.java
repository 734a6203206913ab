/*
 * Value type passed where a sort order is requested; it holds no fields.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class DSOrderBy {

    public DSOrderBy(String commaSeparatedList) {
    }
}
