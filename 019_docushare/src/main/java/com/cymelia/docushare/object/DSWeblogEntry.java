/*
 * A weblog entry's contract: a link back to its weblog, and counts and iterators for nested
 * entries and comments. Entries and comments each come in three forms: by depth, by a startIndex
 * and count window, or by a date range.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import java.util.Date;

/**
 * An entry of a weblog; entries can hold further entries and comments, and may need
 * approval before they are shown.
 */
public interface DSWeblogEntry extends DSObject {

    /**
     * The class name in string form, as for DSWeblog.
     */
    public static final String classname = "WeblogEntry";

    /**
     * The select set chooses which properties of the returned weblog are filled.
     */
    public DSWeblog getWeblog(DSSelectSet selectList)
        throws DSException, DSAuthorizationException;

    public int getWeblogEntryCount()
        throws DSException, DSAuthorizationException;

    public int getCommentCount()
        throws DSException, DSAuthorizationException;

    /**
     * The depth form of the entry and comment iterators; the two methods take the same parameters.
     */
    public DSObjectIterator getWeblogEntries(DSSelectSet selectList, int depth)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getComments(DSSelectSet selectList, int depth)
        throws DSException, DSAuthorizationException;

    /**
     * The window form: startIndex and count pick a slice instead of a depth.
     */
    public DSObjectIterator getWeblogEntries(DSSelectSet selectList, int startIndex, int count)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getComments(DSSelectSet selectList, int startIndex, int count)
        throws DSException, DSAuthorizationException;

    /**
     * The date-range form has no window or depth.
     */
    public DSObjectIterator getWeblogEntries(DSSelectSet selectList, Date fromThisDate, Date toThisDate)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getComments(DSSelectSet selectList, Date fromThisDate, Date toThisDate)
        throws DSException, DSAuthorizationException;

    /**
     * Approval takes an array of ACL entries and declares only DSException.
     */
    public void approve(DSAclEntry[] acl)
        throws DSException;

    public String getXMLFields()
        throws DSException, DSAuthorizationException;

    public void setXMLFields(String xmlFields)
        throws DSException, DSAuthorizationException;

    /**
     * The approval state is a free string, set here and read by getApprovalState; no allowed
     * values are fixed in this type.
     */
    public void setApprovalState(String value)
        throws DSException, DSAuthorizationException;

    public String getApprovalState()
        throws DSException, DSAuthorizationException;
}
