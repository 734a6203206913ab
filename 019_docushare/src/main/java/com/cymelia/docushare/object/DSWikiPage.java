/*
 * A wiki page's contract: a link back to its wiki, plus lookup, listing, existence checks, copying
 * and removal of its attachments.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.query.DSSortSpec;

/**
 * A page of a wiki, with its attachments.
 */
public interface DSWikiPage extends DSObject {

    /**
     * The class name in string form.
     */
    public static final String classname = "WikiPage";

    /**
     * The select set chooses which properties of the returned wiki are filled.
     */
    public DSWiki getWiki(DSSelectSet s)
        throws DSException, DSAuthorizationException;

    /**
     * Finds one attachment by title, like the page lookup by title on DSWiki.
     */
    public DSObject getWikiPageAttachment(DSSelectSet selectList, String title, DSSortSpec[] sortBy)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getWikiPageAttachments(DSSelectSet selectList)
        throws DSException;

    public DSExistence wikiPageAttachmentsExist(String[] titles)
        throws DSException, DSAuthorizationException;

    /**
     * Takes another page as the source of the attachments to copy.
     */
    public void cloneWikiPageAttachments(DSWikiPage originalWikiPage)
        throws DSException;

    /**
     * Covers all attachments of the page at once and takes no arguments.
     */
    public void removeWikiPageAttachments()
        throws DSException;

    public String getXMLFields()
        throws DSException, DSAuthorizationException;

    public void setXMLFields(String xmlFieldValues)
        throws DSException, DSAuthorizationException;
}
