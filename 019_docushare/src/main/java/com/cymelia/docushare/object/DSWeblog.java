/*
 * A weblog object's contract: counts and iterators of its entries, plus string-valued settings.
 * The getWeblogEntries overloads differ only in how the entries are picked: by depth, by a
 * startIndex and count window, by a date range with a window, or by an approval flag with or
 * without depth.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import java.util.Date;

/**
 * A weblog: holds weblog entries, optionally moderated, with XML field and template
 * definitions and an e-mail alias.
 */
public interface DSWeblog extends DSObject {

    /**
     * The class name in string form, like the "Collection" that MoveObjectCR passes to isTypeOf
     * and getDSClass.
     */
    public static final String classname = "Weblog";

    public int getWeblogEntryCount()
        throws DSException, DSAuthorizationException;

    /**
     * The no-argument count takes no depth; this overload lets the caller give one.
     */
    public int getWeblogEntryCount(int nDepth)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getWeblogEntries(DSSelectSet s, int nDepth)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getWeblogEntries(DSSelectSet s, int startIndex, int count)
        throws DSException, DSAuthorizationException;

    /**
     * The date range and the startIndex/count window are given together here. The other windowed
     * overload has no dates.
     */
    public DSObjectIterator getWeblogEntries(DSSelectSet s, Date fromThisDate, Date toThisDate, int startIndex, int count)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getWeblogEntries(DSSelectSet s, int nDepth, boolean bApproved)
        throws DSException, DSAuthorizationException;

    public DSObjectIterator getWeblogEntries(DSSelectSet s, boolean bApproved)
        throws DSException, DSAuthorizationException;

    /**
     * This method and the date-range count declare only DSException, not DSAuthorizationException,
     * unlike the other members.
     */
    public Date getNewestEntryDate()
        throws DSException;

    public int getWeblogEntryCount(Date fromThisDate, Date toThisDate)
        throws DSException;

    /**
     * Fields and templates are passed and returned as whole XML strings; nothing here parses them.
     */
    public String getXMLFields()
        throws DSException, DSAuthorizationException;

    public void setXMLFields(String xmlFieldValues)
        throws DSException, DSAuthorizationException;

    public String getXMLTemplates()
        throws DSException, DSAuthorizationException;

    public void setXMLTemplates(String xmlTemplatesString)
        throws DSException, DSAuthorizationException;

    public String getEmailAlias()
        throws DSException, DSAuthorizationException;

    public void setEmailAlias(String value)
        throws DSException, DSAuthorizationException;

    /**
     * The moderation flag is set and read through this setter and getIsModerated.
     */
    public void setIsModerated(boolean value)
        throws DSException, DSAuthorizationException;

    public boolean getIsModerated()
        throws DSException, DSAuthorizationException;
}
