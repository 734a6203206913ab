package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbResultIterator;

/**
 *  Implementation of mechanism to iterate over a list of handles that were
 *  not deleted as part of an object delete.
 */

public class DSDeletedObjectInfoIteratorImpl
    implements DSDeletedObjectInfoIterator
{
    private DbResultIterator dbIterator;
    private boolean isClosed = false;

    public DSDeletedObjectInfoIteratorImpl(DbResultIterator result)
    {
        dbIterator = result;
    }

    /**
     *  Gets the indication of more objects in this iteration.
     *  @return true if there are more objects in this iteration, false if
     * not.
     */
    public boolean hasNext() throws DSException
    {
        if (dbIterator == null) {
            return false;
        }
        try {
            return dbIterator.hasNext();
        } catch (DatabaseException e) {
            throw new DSException(e.errorCode, e);
        }
    }

    /**
     *  Gets the next deleted object information in the iteration.
     *  @return the next deleted object information if one is available.
     *  @exception DSException if the deleted object information is not
     *                         available
     */
    public DSDeletedObjectInfo nextInfo()
        throws DSException
    {
        try {
            return new DSDeletedObjectInfoImpl(dbIterator.next());
        }
        catch (DatabaseException e) {
            throw new DSException(e.errorCode, e);
        }
    }

    /**
     *  Gets an indication of whether the iterator is closed.
     *  @return true if the iterator is closed, false if not.
     */
    public boolean isClosed() throws DSException
    {
        return isClosed;
    }

    /**
     *  Closes the iterator.  Only marks it as closed; the underlying
     *  result iterator is left untouched.
     */
    public void close() throws DSException
    {
        isClosed = true;
    }

    /**
     *  Resets the iterator to point to the beginning of the list.
     */
    public void reset()
    {
        if (dbIterator != null) {
            dbIterator.reset();
        }
    }
}
