package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Date;

/**
 * Value holder for one access record; every field is set once by the constructor, and only the
 * deleted flag can change afterwards.
 */
public class DSAccessItemImpl
        implements DSAccessItem, Serializable
{
    private DSHandle handle;
    private DSHandle userHandle;
    private int op;
    private Date date;
    private String comment;
    private boolean isDeleted;

    /**
     * Arguments are stored as given, with no null check or copying, so a null date or comment is
     * returned unchanged by the getters.
     */
    public DSAccessItemImpl(DSHandle handle, DSHandle userHandle, int op, Date date, String comment, boolean isDeleted)
    {
        this.handle = handle;
        this.userHandle = userHandle;
        this.op = op;
        this.date = date;
        this.comment = comment;
        this.isDeleted = isDeleted;
    }

    public DSHandle getHandle()
    {
        return handle;
    }

    public DSHandle getUserHandle()
    {
        return userHandle;
    }

    /**
     * Returns a code indicating the operation performed on an object as
     * recorded by an access item.
     *
     * @return    A code indicating the operation performed.
     */

    public int getOp()
    {
        return op;
    }

    /**
     * Returns the date when an operation was performed according to the
     * server clock.
     *
     * @return    The date of the access operation based upon the
     *            server clock.
     */

    public Date getDate()
    {
        return date;
    }

    /**
     *  Returns a string comment associated with the access.
     *
     * @return  A string value is returned as the access item's comment.
     */

    public String getComment()
    {
        return comment;
    }

    /**
     *  Returns a boolean indicating if the item has been deleted.
     *
     * @return true if the access item has been logically deleted.
     */

    public boolean isDeleted()
    {
        return isDeleted;
    }

    /**
     *  Sets the item's deleted state. <p>
     * No security check is done in this method since no server
     * updates are performed in it.
     *
     * @param isDeletedState Deleted state to set.
     */

    public void setIsDeleted(boolean isDeletedState)
    {
        // Changes only this client-side copy; nothing is sent to the server, so the flag is lost
        // unless the caller persists it some other way.
        isDeleted = isDeletedState;
    }
}
