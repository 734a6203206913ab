/*
 * A wiki's contract: listing, counting and finding its pages, plus XML field and template strings.
 * Most page lookups take a DSSortSpec array for ordering, along with a select set for the
 * properties to fill.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.query.DSSortSpec;
import java.util.Date;

/**
 * A wiki: holds wiki pages, found by title, with XML field and template definitions.
 */
public interface DSWiki extends DSObject {

    /**
     * The class name in string form, as for the other object types.
     */
    public static final String classname = "Wiki";

    public int getWikiPageCount()
        throws DSException, DSAuthorizationException;

    /**
     * The sortedBy array orders the pages returned.
     */
    public DSObjectIterator getWikiPages(DSSelectSet selectList, DSSortSpec[] sortedBy)
        throws DSException, DSAuthorizationException;

    /**
     * Adds a startIndex and count window to the sorted listing.
     */
    public DSObjectIterator getWikiPages(DSSelectSet selectList, DSSortSpec[] sortedBy, int startIndex, int count)
        throws DSException, DSAuthorizationException;

    /**
     * The date-range listing takes its parameters in a different order, with the select set last.
     */
    public DSObjectIterator getWikiPages(Date fromThisDate, Date toThisDate, int startIndex, int count, DSSortSpec[] sortedBy, DSSelectSet selectList)
        throws DSException, DSAuthorizationException;

    /**
     * Looks up a single page by title and returns one DSObject rather than an iterator. The sort
     * spec is passed as well.
     */
    public DSObject getWikiPage(DSSelectSet selectList, String title, DSSortSpec[] sortBy)
        throws DSException, DSAuthorizationException;

    /**
     * The same title lookup, with a fromThisDate added.
     */
    public DSObject getWikiPage(DSSelectSet selectList, Date fromThisDate, String title, DSSortSpec[] sortBy)
        throws DSException, DSAuthorizationException;

    /**
     * Checks several titles in one call; the answer comes back as a single DSExistence.
     */
    public DSExistence wikiPagesExist(String[] titles)
        throws DSException, DSAuthorizationException;

    public String getXMLFields()
        throws DSException, DSAuthorizationException;

    public void setXMLFields(String xmlFieldValues)
        throws DSException, DSAuthorizationException;

    public String getXMLTemplates()
        throws DSException, DSAuthorizationException;

    public void setXMLTemplates(String xmlTemplatesString)
        throws DSException, DSAuthorizationException;
}
